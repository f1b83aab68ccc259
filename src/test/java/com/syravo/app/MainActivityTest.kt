package com.syravo.app

import android.app.NotificationManager
import android.widget.TextView
import com.google.android.material.chip.Chip
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun launch(): MainActivity = Robolectric.buildActivity(
        MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)
    ).setup().get()

    private fun shipped(): Map<String, String> {
        val arr = JSONArray(app.assets.open("azkar.json").reader().readText())
        return (0 until arr.length()).associate { arr.getJSONObject(it).run { getString("text") to getString("meaning") } }
    }

    @Test
    fun launchShowsDhikrStoredIntervalAndStatusOff() {
        val main = launch()
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel("azkar_channel"))
        val dhikr = main.findViewById<TextView>(R.id.tvDhikr).text.toString()
        assertEquals(shipped()[dhikr], main.findViewById<TextView>(R.id.tvMeaning).text.toString())
        assertEquals("30", main.findViewById<TextView>(R.id.etMinutes).text.toString())
        assertTrue(main.findViewById<Chip>(R.id.chip30).isChecked)
        assertEquals(main.getString(R.string.status_off), main.findViewById<TextView>(R.id.tvStatus).text.toString())
        assertEquals(main.getString(R.string.start), main.findViewById<TextView>(R.id.btnToggle).text.toString())
    }
}
