/*
 * Keeps all reminder settings and state in one private SharedPreferences file named "syravo",
 * reached through the application context so any Context works. Each getter returns a fixed
 * default when its key is absent, such as off, a 30-minute interval and a nextAt of 0. Setters use
 * apply, which writes to disk asynchronously while later reads see the new value at once.
 */
package com.syravo.app

import android.content.Context

object Prefs {
    private fun sp(ctx: Context) =
        ctx.applicationContext.getSharedPreferences("syravo", Context.MODE_PRIVATE)

    fun enabled(ctx: Context) = sp(ctx).getBoolean("enabled", false)
    fun setEnabled(ctx: Context, v: Boolean) = sp(ctx).edit().putBoolean("enabled", v).apply()

    fun intervalMin(ctx: Context) = sp(ctx).getInt("interval", 30)
    fun setInterval(ctx: Context, v: Int) = sp(ctx).edit().putInt("interval", v).apply()

    fun nextAt(ctx: Context) = sp(ctx).getLong("nextAt", 0L)
    fun setNextAt(ctx: Context, v: Long) = sp(ctx).edit().putLong("nextAt", v).apply()

    fun exact(ctx: Context) = sp(ctx).getBoolean("exact", true)
    fun setExact(ctx: Context, v: Boolean) = sp(ctx).edit().putBoolean("exact", v).apply()

    fun deck(ctx: Context) = sp(ctx).getString("deck", "") ?: ""
    fun setDeck(ctx: Context, v: String) = sp(ctx).edit().putString("deck", v).apply()

    fun lastIdx(ctx: Context) = sp(ctx).getInt("lastIdx", -1)
    fun setLastIdx(ctx: Context, v: Int) = sp(ctx).edit().putInt("lastIdx", v).apply()
}
