/*
 * Runs the main screen, where the user picks a reminder interval in minutes, turns periodic
 * reminders on or off, and sees a dhikr that changes when its card is tapped. A chip or the Done
 * key sends the text field through readMinutes, and a valid value is stored in Prefs before any
 * Scheduler call on that path. Starting sets the enabled flag, schedules through Scheduler and
 * posts one notification at once. Stopping clears the flag and cancels. Each change ends in
 * render, which rebuilds the toggle, status line and exact-alarm button from Prefs rather than
 * from view state.
 */
package com.syravo.app

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MainActivity : AppCompatActivity() {

    private lateinit var tvDhikr: TextView
    private lateinit var tvMeaning: TextView
    private lateinit var etMinutes: TextInputEditText
    private lateinit var chipGroup: ChipGroup
    private lateinit var tvStatus: TextView
    private lateinit var btnToggle: MaterialButton
    private lateinit var btnExact: MaterialButton

    /**
     * Registered as a property so it exists before the activity starts, which the Activity Result
     * API requires. A grant goes straight to startReminders. A denial only shows a toast and
     * leaves the enabled flag false.
     */
    private val notifPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) startReminders() else Toast.makeText(
            this, R.string.need_notif_permission, Toast.LENGTH_LONG
        ).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        tvDhikr = findViewById(R.id.tvDhikr)
        tvMeaning = findViewById(R.id.tvMeaning)
        chipGroup = findViewById(R.id.chipGroup)
        etMinutes = findViewById(R.id.etMinutes)
        tvStatus = findViewById(R.id.tvStatus)
        btnToggle = findViewById(R.id.btnToggle)
        btnExact = findViewById(R.id.btnExact)

        showRandomDhikr()
        findViewById<MaterialCardView>(R.id.cardDhikr).setOnClickListener { showRandomDhikr() }

        // Sync the field with stored value and check the matching chip.
        val saved = Prefs.intervalMin(this)
        etMinutes.setText(saved.toString())
        // This runs before the chip listener is attached, so checking the saved chip here does not
        // call applyNewInterval. A chip matches when its tag parses to the stored value, e.g. tag
        // "30" against the default of 30.
        for (i in 0 until chipGroup.childCount) {
            // Every child must be a Chip with a String tag, or the casts throw.
            val chip = chipGroup.getChildAt(i) as Chip
            if ((chip.tag as String).toIntOrNull() == saved) chip.isChecked = true
        }

        // Chip -> fills minutes and applies
        chipGroup.setOnCheckedStateChangeListener { group, ids ->
            ids.firstOrNull()?.let { id ->
                val chip = group.findViewById<Chip>(id)
                // A cleared group gives an empty id list, which firstOrNull skips. Setting the
                // text fires afterTextChanged, but the text then equals this chip's tag, so the
                // chip stays checked.
                etMinutes.setText(chip.tag as String)
                etMinutes.setSelection(etMinutes.text?.length ?: 0)
                applyNewInterval()
            }
        }

        // Typing a custom value deselects chips
        etMinutes.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val checkedId = chipGroup.checkedChipId
                if (checkedId != View.NO_ID) {
                    val chip = chipGroup.findViewById<Chip>(checkedId)
                    // Tag and trimmed text are compared as strings: with chip "30" checked, typing
                    // "45" clears the check, while " 30 " keeps it. clearCheck re-enters the chip
                    // listener with no ids, which does nothing.
                    if ((chip?.tag as? String) != s?.toString()?.trim()) chipGroup.clearCheck()
                }
            }
        })
        etMinutes.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Only Done applies the value and returns true to mark it handled; other actions
                // return false and keep their default behaviour.
                applyNewInterval(); true
            } else false
        }

        findViewById<MaterialButton>(R.id.btnDaily).setOnClickListener {
            startActivity(Intent(this, DailyActivity::class.java))
        }

        btnToggle.setOnClickListener {
            if (Prefs.enabled(this)) stopReminders() else tryStart()
        }
        btnExact.setOnClickListener {
            // The exact-alarm settings screen exists from Android 12. Below that the tap does
            // nothing, and render hides the button anyway.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    startActivity(
                        Intent(
                            Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                            Uri.parse("package:$packageName")
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(this, R.string.cant_open_settings, Toast.LENGTH_SHORT).show()
                }
            }
        }
        // Opens the system battery optimization list, with the same toast fallback when no
        // activity handles the intent.
        findViewById<MaterialButton>(R.id.btnBattery).setOnClickListener {
            try {
                startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, R.string.cant_open_settings, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reschedule if the stored event is overdue, or move to an exact alarm once allowed.
        if (Prefs.enabled(this)) {
            val now = System.currentTimeMillis()
            val at = Prefs.nextAt(this)
            // An event more than two minutes past counts as missed: with now = 1,000,000 and at =
            // 870,000 the cutoff is 880,000, so it is stale. An unset nextAt of 0 is stale too.
            val staleEvent = at < now - 2 * 60_000L
            // Staleness is checked first, so an overdue event is rescheduled rather than upgraded.
            val canUpgrade = !Prefs.exact(this) && Scheduler.canExact(this)
            if (staleEvent) Scheduler.scheduleNext(this)
            else if (canUpgrade) Scheduler.scheduleAt(this, at) // keep the same time
        }
        render()
    }

    private fun showRandomDhikr() {
        val d = AzkarRepo.random(this)
        tvDhikr.text = d.text
        tvMeaning.text = d.meaning
    }

    /** Reads & validates the field. Returns minutes or null (and shows error). */
    private fun readMinutes(): Int? {
        // Spaces are trimmed, so " 15 " gives 15. Empty text, letters, numbers past Int range, 0
        // and anything above 1440 all fail.
        val value = etMinutes.text?.toString()?.trim()?.toIntOrNull()
        return if (value == null || value !in 1..1440) {
            etMinutes.error = getString(R.string.invalid_minutes)
            null
        } else {
            etMinutes.error = null
            value
        }
    }

    private fun applyNewInterval() {
        // Invalid input stops here with nothing stored. When reminders are off, the value is only
        // saved for the next start.
        val minutes = readMinutes() ?: return
        Prefs.setInterval(this, minutes)
        if (Prefs.enabled(this)) {
            Scheduler.scheduleNext(this) // reschedule on the new interval
            Toast.makeText(this, R.string.interval_changed, Toast.LENGTH_SHORT).show()
        }
        render()
    }

    private fun tryStart() {
        // The interval is stored before the permission prompt, so a later grant starts with it.
        // The runtime check applies only from Android 13; earlier versions start directly.
        val minutes = readMinutes() ?: return
        Prefs.setInterval(this, minutes)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                this, Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            notifPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            startReminders()
        }
    }

    private fun startReminders() {
        // The immediate notification comes from AzkarRepo.next, and Notifier drops it when
        // permission is missing.
        Prefs.setEnabled(this, true)
        Scheduler.scheduleNext(this)
        Notifier.show(this, AzkarRepo.next(this)) // show one right away
        render()
    }

    private fun stopReminders() {
        Prefs.setEnabled(this, false)
        Scheduler.cancel(this)
        render()
    }

    private fun render() {
        val on = Prefs.enabled(this)
        btnToggle.setText(if (on) R.string.stop else R.string.start)
        btnToggle.backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(this, if (on) R.color.sunset_pink else R.color.sunset_orange)
        )
        tvStatus.text = if (on) {
            val next = Prefs.nextAt(this)
            // A nextAt of 0 means no time stored and shows "--"; otherwise it is a 12-hour time
            // with an AM/PM marker in the Arabic locale.
            val time = if (next > 0) {
                SimpleDateFormat("hh:mm a", Locale.forLanguageTag("ar")).format(Date(next))
            } else "--"
            getString(R.string.status_on, formatInterval(Prefs.intervalMin(this)), time)
        } else {
            getString(R.string.status_off)
        }
        // Visible only on Android 12 or later while exact alarms are not allowed.
        btnExact.visibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            !Scheduler.canExact(this)
        ) View.VISIBLE else View.GONE
    }

    /** Arabic label for an interval given in minutes. */
    private fun formatInterval(m: Int): String = when {
        // Whole hours from 3 to 10 take the plural, so 180 gives "3 ساعات", while 720 gives "12
        // ساعة". Other values fall through to minutes, e.g. 90 gives "90 دقيقة".
        m == 1 -> "دقيقة"
        m == 2 -> "دقيقتين"
        m in 3..10 -> "$m دقائق"
        m == 60 -> "ساعة"
        m == 120 -> "ساعتين"
        m % 60 == 0 && m / 60 in 3..10 -> "${m / 60} ساعات"
        m % 60 == 0 -> "${m / 60} ساعة"
        else -> "$m دقيقة"
    }
}
