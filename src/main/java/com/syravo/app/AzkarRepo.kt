package com.syravo.app

import android.content.Context
import org.json.JSONArray

/**
 * A lazily loaded cache. Concurrent first calls may each parse the asset, and the last one to
 * write wins; the results are equal.
 */
object AzkarRepo {
    @Volatile private var cache: List<Dhikr>? = null

    private val fallback = listOf(Dhikr("سُبْحَانَ اللَّهِ وَبِحَمْدِهِ", "أُنزهه الله عن كل نقص وأحمده."))

    fun all(ctx: Context): List<Dhikr> {
        cache?.let { return it }
        val list = try {
            val json = ctx.applicationContext.assets.open("azkar.json")
                .bufferedReader(Charsets.UTF_8).use { it.readText() }
            val arr = JSONArray(json)
            val out = ArrayList<Dhikr>(arr.length())
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                val text = o.optString("text").trim()
                // optString yields "" for a missing key, so entries without text are dropped here.
                if (text.isEmpty()) continue
                out.add(Dhikr(text, o.optString("meaning").trim()))
            }
            // An empty or unreadable file falls back to one built-in entry, so the list is never
            // empty. random() and next() depend on that. The fallback is cached too.
            if (out.isEmpty()) fallback else out
        } catch (e: Exception) {
            fallback
        }
        cache = list
        return list
    }

    fun random(ctx: Context): Dhikr = all(ctx).random()

    /**
     * "Shuffle without repetition": walk a shuffled deck of indices and only
     * re-shuffle once the deck is exhausted (all adhkar shown). So every dhikr
     * appears exactly once per round, in an unpredictable order, and no two
     * consecutive reminders repeat while there is more than one dhikr.
     */
    @Synchronized
    fun next(ctx: Context): Dhikr {
        val list = all(ctx)
        var deck = Prefs.deck(ctx).split(",")
            .mapNotNull { it.toIntOrNull() }
            .filter { it in list.indices }
            .toMutableList()
        if (deck.isEmpty()) {
            deck = list.indices.shuffled().toMutableList()
            // Avoid starting a fresh round with the same dhikr that just showed.
            if (deck.size > 1 && deck[0] == Prefs.lastIdx(ctx)) {
                // Swapping with the last slot keeps the deck a permutation without reshuffling.
                java.util.Collections.swap(deck, 0, deck.size - 1)
            }
        }
        val idx = deck.removeAt(0)
        Prefs.setDeck(ctx, deck.joinToString(","))
        Prefs.setLastIdx(ctx, idx)
        return list[idx]
    }
}
