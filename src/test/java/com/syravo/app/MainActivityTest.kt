/*
 * Checks the main screen under Robolectric: what launch shows, the card tap that swaps the dhikr,
 * the built-in entry used when assets cannot be read, and setting the interval by chip, by typing
 * and by the Done key. Invalid values are rejected. launchMain is the shared entry point that the
 * other test classes use too.
 */
package com.syravo.app

import android.app.NotificationManager
import android.content.ContextWrapper
import android.content.res.AssetManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/** Starts MainActivity from its launcher intent, as Android does. */
fun launchMain(): ActivityController<MainActivity> = RuntimeEnvironment.getApplication().let { app ->
    Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Reads azkar.json directly from assets and maps each entry's text to its meaning; if two
     * entries shared a text, associate would keep the later meaning.
     */
    private fun shipped(): Map<String, String> {
        val arr = JSONArray(app.assets.open("azkar.json").reader().readText())
        return (0 until arr.length()).associate { arr.getJSONObject(it).run { getString("text") to getString("meaning") } }
    }

    @Test
    fun launchShowsDhikrStoredIntervalAndStatusOff() {
        val main = launchMain().get()
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel("azkar_channel"))
        val dhikr = main.findViewById<TextView>(R.id.tvDhikr).text.toString()
        // The shown meaning must be the one paired with the shown text in the file, so both come
        // from the same entry.
        assertEquals(shipped()[dhikr], main.findViewById<TextView>(R.id.tvMeaning).text.toString())
        assertEquals("30", main.findViewById<TextView>(R.id.etMinutes).text.toString())
        assertTrue(main.findViewById<Chip>(R.id.chip30).isChecked)
        assertEquals(main.getString(R.string.status_off), main.findViewById<TextView>(R.id.tvStatus).text.toString())
        assertEquals(main.getString(R.string.start), main.findViewById<TextView>(R.id.btnToggle).text.toString())
    }

    @Test
    fun tappingTheCardShowsAnotherShippedDhikr() {
        val main = launchMain().get()
        // Thirty taps are collected into a set: at least two distinct texts must appear, and all
        // must come from the shipped file.
        val seen = (1..30).map {
            main.findViewById<View>(R.id.cardDhikr).performClick()
            main.findViewById<TextView>(R.id.tvDhikr).text.toString()
        }.toSet()
        assertTrue(seen.size > 1)
        assertTrue(shipped().keys.containsAll(seen))
    }

    @Test
    fun unreadableDhikrFileFallsBackToTheBuiltInEntry() {
        // Clears AzkarRepo's private cache by reflection, so random() must load again and meets
        // the failing assets instead of entries loaded earlier.
        val cache = AzkarRepo::class.java.getDeclaredField("cache").apply { isAccessible = true }
        val broken = object : ContextWrapper(app) {
            // Returning the wrapper itself means code that switches to the application context
            // still reaches the throwing getAssets.
            override fun getApplicationContext() = this
            override fun getAssets(): AssetManager = throw IllegalStateException("unreadable")
        }
        cache.set(AzkarRepo, null)
        try {
            assertEquals("سُبْحَانَ اللَّهِ وَبِحَمْدِهِ", AzkarRepo.random(broken).text)
        } finally {
            // Cleared again in finally, so the fallback does not stay cached for later tests.
            cache.set(AzkarRepo, null)
        }
    }

    @Test
    fun chipTypingAndDoneStoreTheInterval() {
        val main = launchMain().get()
        val minutes = main.findViewById<TextView>(R.id.etMinutes)
        main.findViewById<View>(R.id.chip60).performClick()
        assertEquals("60", minutes.text.toString())
        assertEquals(60, Prefs.intervalMin(app))
        // 45 matches no chip, so typing it unchecks the group; the value is stored once Done is
        // pressed.
        minutes.text = "45"
        assertEquals(View.NO_ID, main.findViewById<ChipGroup>(R.id.chipGroup).checkedChipId)
        minutes.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(45, Prefs.intervalMin(app))
    }

    @Test
    fun invalidMinutesShowTheErrorAndStoreNothing() {
        val main = launchMain().get()
        val minutes = main.findViewById<TextView>(R.id.etMinutes)
        // Empty text, zero and 1441 are each tried. After each, Start is also tapped, and the
        // stored interval must stay at 30 with reminders off.
        for (value in listOf("", "0", "1441")) {
            minutes.text = value
            minutes.onEditorAction(EditorInfo.IME_ACTION_DONE)
            assertEquals(main.getString(R.string.invalid_minutes), minutes.error.toString())
            main.findViewById<View>(R.id.btnToggle).performClick()
            assertEquals(30, Prefs.intervalMin(app))
            assertFalse(Prefs.enabled(app))
        }
    }
}
