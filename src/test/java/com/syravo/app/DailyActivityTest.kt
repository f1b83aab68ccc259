/*
 * Exercises the daily screen under Robolectric, opened the way a user reaches it. Tests tap the
 * morning and evening toggle buttons, read the cards rebuilt in the container and check their
 * fields, the per-card tap counters and the "done / total" progress line. The second test also
 * recreates the activity to show that counts and the chosen period come back.
 */
package com.syravo.app

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.button.MaterialButtonToggleGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DailyActivityTest {

    /** Opens DailyActivity from the intent that MainActivity's btnDaily sends. */
    private fun open(): ActivityController<DailyActivity> {
        val main = launchMain().get()
        main.findViewById<View>(R.id.btnDaily).performClick()
        return Robolectric.buildActivity(DailyActivity::class.java, shadowOf(main).nextStartedActivity).setup()
    }

    /**
     * Every child of the container is one card, in display order.
     */
    private fun DailyActivity.cards() = findViewById<LinearLayout>(R.id.container).let { c -> List(c.childCount) { c.getChildAt(it) } }
    /**
     * Yields null for a view that is not VISIBLE, so the lists below can tell a hidden field from
     * a shown one; the second morning card, for instance, has no title.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else null }
    private fun DailyActivity.progress() = findViewById<TextView>(R.id.tvProgress).text.toString()

    @Test
    fun periodCardsCountDownToDoneAndRestart() {
        val daily = open().get()
        daily.findViewById<View>(R.id.btnMorning).performClick()
        val morning = daily.cards()
        // Only the first word of each text is compared, so the rest of the wording can change
        // without breaking the test.
        assertEquals(listOf("أَصْبَحْنَا", "سُبْحَانَ", "اللَّهُمَّ"), morning.map { it.text(R.id.tvText)!!.substringBefore(' ') })
        assertEquals(listOf("الإصباح والإمساء", null, "دعاء الصباح"), morning.map { it.text(R.id.tvTitle) })
        assertEquals(daily.getString(R.string.label_sunnah), morning[0].text(R.id.tvVirtueLabel))
        assertEquals(daily.getString(R.string.label_fadl), morning[1].text(R.id.tvVirtueLabel))
        assertEquals(daily.getString(R.string.label_source, "صحيح مسلم"), morning[0].text(R.id.tvSource))
        assertEquals(daily.getString(R.string.label_grade, "صحيح"), morning[0].text(R.id.tvGrade))
        assertEquals(listOf(null, null, "بعد صلاة الفجر."), morning.map { it.text(R.id.tvNote) })
        assertEquals(null, morning[2].text(R.id.tvGrade))
        // Progress counts finished cards out of all cards: three morning cards, none done yet.
        assertEquals("0 / 3", daily.progress())

        daily.findViewById<View>(R.id.btnEvening).performClick()
        val evening = daily.cards()
        assertEquals(listOf("أَمْسَيْنَا", "سُبْحَانَ", "أَعُوذُ"), evening.map { it.text(R.id.tvText)!!.substringBefore(' ') })
        val count = evening[2].findViewById<TextView>(R.id.btnCount)
        // Each tap is recorded with the label and the progress after it. The third evening card
        // counts down 2, then 1, then done, which lifts progress to 1 / 3. The fourth tap starts
        // the card over at 3 and progress falls back to 0 / 3.
        val taps = (1..4).map { count.performClick(); count.text.toString() to daily.progress() }
        assertEquals(listOf(
            daily.getString(R.string.tap_to_count, 2) to "0 / 3",
            daily.getString(R.string.tap_to_count, 1) to "0 / 3",
            daily.getString(R.string.count_done) to "1 / 3",
            daily.getString(R.string.tap_to_count, 3) to "0 / 3"), taps)

        daily.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(daily.isFinishing)
    }

    @Test
    fun countsStayApartBetweenPeriodsAndSurviveRecreateAndTheSavedPeriodWinsOverTheClock() {
        val controller = open()
        controller.get().findViewById<View>(R.id.btnMorning).performClick()
        // One tap finishes the first morning card, so its target is a single repetition.
        controller.get().cards()[0].findViewById<View>(R.id.btnCount).performClick()
        assertEquals("1 / 3", controller.get().progress())
        controller.get().findViewById<View>(R.id.btnEvening).performClick()
        // Evening starts at zero, so the morning tap is kept apart per period.
        assertEquals("0 / 3", controller.get().progress())
        // recreate() tears the activity down and rebuilds it through its saved state.
        controller.recreate()
        assertEquals(R.id.btnEvening, controller.get().findViewById<MaterialButtonToggleGroup>(R.id.toggle).checkedButtonId)
        assertTrue(controller.get().cards()[0].text(R.id.tvText)!!.startsWith("أَمْسَيْنَا"))
        controller.get().findViewById<View>(R.id.btnMorning).performClick()
        assertEquals("1 / 3", controller.get().progress())
        assertEquals(controller.get().getString(R.string.count_done), controller.get().cards()[0].text(R.id.btnCount))
        // A second recreation, this time with morning chosen, brings morning back, so the restored
        // period follows the last choice.
        controller.recreate()
        assertTrue(controller.get().cards()[0].text(R.id.tvText)!!.startsWith("أَصْبَحْنَا"))
    }
}
