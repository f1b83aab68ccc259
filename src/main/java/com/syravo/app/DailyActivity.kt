/*
 * Shows the morning or evening items from DailyRepo as cards, each with a tap-to-count button. The
 * toggle sets the period and calls render, which rebuilds every card from scratch. Each card's
 * button decrements a shared map of remaining counts keyed by period-prefixed id, then refreshes
 * that button and the done/total progress line. The period and the map are written to the
 * saved-instance bundle so both survive activity recreation.
 */
package com.syravo.app

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.card.MaterialCardView
import java.util.Calendar

/**
 * Morning / evening adhkar with their virtues and gradings, plus a tap-to-count
 * counter for each dhikr.
 */
class DailyActivity : AppCompatActivity() {

    private lateinit var container: LinearLayout
    private lateinit var tvProgress: TextView
    private var morning = true
    private var items: List<DailyItem> = emptyList()
    // period-prefixed dhikr key -> remaining count
    private val remaining = HashMap<String, Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily)
        container = findViewById(R.id.container)
        tvProgress = findViewById(R.id.tvProgress)
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }

        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // A restored period wins; otherwise hours 3 through 14 pick morning, so 15:00 or 02:00
        // opens evening.
        morning = savedInstanceState?.getBoolean("morning") ?: (hour in 3..14)
        // Counts are restored before the first render so each card resumes mid-count.
        savedInstanceState?.getBundle("remaining")?.let { b -> b.keySet().forEach { remaining[it] = b.getInt(it) } }
        val toggle = findViewById<MaterialButtonToggleGroup>(R.id.toggle)
        toggle.check(if (morning) R.id.btnMorning else R.id.btnEvening)
        // Registered after check(), so the initial selection does not trigger a second render.
        toggle.addOnButtonCheckedListener { _, id, checked ->
            if (checked) {
                morning = id == R.id.btnMorning
                render()
            }
        }
        render()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("morning", morning)
        outState.putBundle("remaining", Bundle().apply { remaining.forEach { (k, v) -> putInt(k, v) } })
    }

    /**
     * The prefix keeps morning and evening counts apart, e.g. id "x" becomes "m:x" or "e:x".
     */
    private fun keyOf(item: DailyItem) = (if (morning) "m:" else "e:") + item.id

    private fun render() {
        items = DailyRepo.forPeriod(this, morning)
        container.removeAllViews()
        for (item in items) container.addView(buildCard(item))
        updateProgress()
    }

    private fun updateProgress() {
        // An item missing from remaining counts as its full count, so it is done only once tapped
        // down to zero.
        val done = items.count { (remaining[keyOf(it)] ?: it.count) == 0 }
        tvProgress.text = getString(R.string.daily_progress, done, items.size)
    }

    private fun buildCard(item: DailyItem): View {
        val card = layoutInflater.inflate(R.layout.item_daily, container, false) as MaterialCardView
        val tvTitle = card.findViewById<TextView>(R.id.tvTitle)
        val tvText = card.findViewById<TextView>(R.id.tvText)
        val tvVirtueLabel = card.findViewById<TextView>(R.id.tvVirtueLabel)
        val tvVirtue = card.findViewById<TextView>(R.id.tvVirtue)
        val tvNote = card.findViewById<TextView>(R.id.tvNote)
        val tvSource = card.findViewById<TextView>(R.id.tvSource)
        val tvGrade = card.findViewById<TextView>(R.id.tvGrade)
        val btnCount = card.findViewById<MaterialButton>(R.id.btnCount)

        if (item.title.isNotEmpty()) {
            tvTitle.text = item.title
            tvTitle.visibility = View.VISIBLE
        }
        tvText.text = item.text
        tvVirtueLabel.setText(if (item.sunnah) R.string.label_sunnah else R.string.label_fadl)
        tvVirtue.text = item.virtue
        if (item.note.isNotEmpty()) {
            tvNote.text = item.note
            tvNote.visibility = View.VISIBLE
        }
        // Source and grade are hidden when empty, just as title and note are only shown when
        // non-empty.
        if (item.source.isNotEmpty()) tvSource.text = getString(R.string.label_source, item.source)
        else tvSource.visibility = View.GONE
        if (item.grade.isNotEmpty()) tvGrade.text = getString(R.string.label_grade, item.grade)
        else tvGrade.visibility = View.GONE

        val key = keyOf(item)
        btnCount.setOnClickListener {
            val left = remaining[key] ?: item.count
            // With count 3, taps give 2, 1, 0, and a fourth tap resets to 3.
            remaining[key] = if (left > 0) left - 1 else item.count
            refreshButton(key, item, btnCount, card)
            updateProgress()
        }
        // Sets the initial label and dimming from any restored count.
        refreshButton(key, item, btnCount, card)
        return card
    }

    private fun refreshButton(key: String, item: DailyItem, btnCount: MaterialButton, card: MaterialCardView) {
        val left = remaining[key] ?: item.count
        if (left > 0) {
            btnCount.text = getString(R.string.tap_to_count, left)
            card.alpha = 1f
        } else {
            btnCount.setText(R.string.count_done)
            // Dimming marks the card as finished.
            card.alpha = 0.55f
        }
    }
}
