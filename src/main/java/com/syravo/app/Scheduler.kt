/*
 * Schedules and cancels one reminder alarm that wakes the device and broadcasts to AlarmReceiver.
 * It uses an exact alarm when allowed and an inexact one otherwise. Every call builds the same
 * PendingIntent, so each new schedule replaces the earlier alarm and cancel removes it. After each
 * schedule, Prefs records the trigger time and whether the alarm ended up exact.
 */
package com.syravo.app

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

object Scheduler {
    private fun pending(ctx: Context): PendingIntent {
        val app = ctx.applicationContext
        val intent = Intent(app, AlarmReceiver::class.java)
        // The fixed request code and identical intent make each call return a matching
        // PendingIntent.
        return PendingIntent.getBroadcast(
            app, 1, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Below Android 12, exact alarms need no separate grant, so this returns true.
     */
    fun canExact(ctx: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ctx.applicationContext.getSystemService(AlarmManager::class.java).canScheduleExactAlarms()
        } else true

    /** Schedules the next reminder one interval from now. */
    fun scheduleNext(ctx: Context) = scheduleAt(ctx, System.currentTimeMillis() + Prefs.intervalMin(ctx) * 60_000L)

    /** Schedules a reminder at an absolute time, exact when permitted. */
    fun scheduleAt(ctx: Context, triggerAt: Long) {
        val app = ctx.applicationContext
        val am = app.getSystemService(AlarmManager::class.java)
        val pi = pending(app)
        var exact = canExact(app)
        try {
            if (exact) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi)
            } else {
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi)
            }
        } catch (e: SecurityException) {
            // Exact alarm not permitted at the moment — fall back to an inexact one.
            exact = false
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi)
        }
        // This runs after any fallback, so the stored exact flag matches the alarm that was
        // actually set.
        Prefs.setNextAt(app, triggerAt)
        Prefs.setExact(app, exact)
    }

    fun cancel(ctx: Context) {
        val app = ctx.applicationContext
        app.getSystemService(AlarmManager::class.java).cancel(pending(app))
        // Cancelling stores 0 as the next time.
        Prefs.setNextAt(app, 0L)
    }
}
