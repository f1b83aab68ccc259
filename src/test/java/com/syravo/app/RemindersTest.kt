/*
 * Tests reminder scheduling under Robolectric, reading the shadow AlarmManager and
 * NotificationManager as the device state. Tests cover Start and Stop, the notification
 * permission, changing the interval while running, a fired alarm, boot, exact versus inexact
 * alarms, overdue alarms on resume, the settings buttons, and the order in which AzkarRepo.next
 * deals entries. Most tests go through started() and then compare the single scheduled alarm with
 * Prefs.nextAt.
 */
package com.syravo.app

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RemindersTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Getters, so every read sees the current shadow state.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    private fun click(main: MainActivity, id: Int) = main.findViewById<View>(id).performClick()
    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    /** Launches MainActivity with notifications granted and taps Start. */
    private fun started(exactAllowed: Boolean = true): ActivityController<MainActivity> {
        // Granting first lets the Start tap go straight to scheduling with no permission request;
        // exactAllowed sets whether exact alarms may be scheduled.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ShadowAlarmManager.setCanScheduleExactAlarms(exactAllowed)
        return launchMain().also { click(it.get(), R.id.btnToggle) }
    }

    private fun assertAlarmIn(minutes: Int, exact: Boolean) {
        // single() also asserts that exactly one alarm is set. For 30 minutes the expected trigger
        // is now plus 1 800 000 ms, and up to 10 seconds of drift is allowed for the time the test
        // takes.
        val alarm = alarms.scheduledAlarms.single()
        val expected = System.currentTimeMillis() + minutes * 60_000L
        assertTrue(Math.abs(alarm.triggerAtMs - expected) < 10_000)
        // An exact alarm has window length WINDOW_EXACT; anything else counts as inexact.
        assertEquals(exact, alarm.windowLengthMs == ShadowAlarmManager.WINDOW_EXACT)
        // The stored next time must match the alarm, since the resume tests rely on it.
        assertEquals(alarm.triggerAtMs, Prefs.nextAt(app))
    }

    private fun assertDhikrNotification(n: Notification) {
        val title = n.extras.getCharSequence(Notification.EXTRA_TITLE).toString()
        // The title must be one of the dhikr texts, and tapping the notification must open
        // MainActivity.
        assertTrue(AzkarRepo.all(app).any { it.text == title })
        assertEquals(MainActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun startSchedulesAnExactAlarmAndPostsADhikrAtOnce() {
        val main = started().get()
        assertTrue(Prefs.enabled(app))
        assertAlarmIn(30, exact = true)
        assertDhikrNotification(notifications.single())
        // The second format argument is left empty and only the prefix is compared, so whatever
        // the screen shows in that place is not checked.
        assertTrue(text(main, R.id.tvStatus).startsWith(main.getString(R.string.status_on, "30 دقيقة", "")))
        assertEquals(main.getString(R.string.stop), text(main, R.id.btnToggle))
    }

    @Test
    fun deniedNotificationPermissionLeavesRemindersOff() {
        val main = launchMain().get()
        click(main, R.id.btnToggle)
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions.single())
        // Feeds a denial back as if the user refused the system dialog.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(main.getString(R.string.need_notif_permission), ShadowToast.getTextOfLatestToast())
        assertFalse(Prefs.enabled(app))
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun stopCancelsTheAlarm() {
        val main = started().get()
        click(main, R.id.btnToggle)
        assertFalse(Prefs.enabled(app))
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertEquals(main.getString(R.string.status_off), text(main, R.id.tvStatus))
    }

    @Test
    fun newIntervalWhileRunningReschedules() {
        val main = started().get()
        click(main, R.id.chip60)
        assertAlarmIn(60, exact = true)
        assertEquals(main.getString(R.string.interval_changed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun firedAlarmPostsTheNextDhikrAndArmsTheNextAlarm() {
        started()
        // Removes the notification posted by Start, so single() below sees only the one from the
        // alarm.
        app.getSystemService(NotificationManager::class.java).cancelAll()
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        // Runs the pending broadcast, so the receiver has handled it before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertDhikrNotification(notifications.single())
        assertAlarmIn(30, exact = true)
    }

    @Test
    fun bootReArmsOnlyWhenEnabled() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // With reminders never enabled, boot schedules nothing; after setEnabled(true), the same
        // broadcast arms an alarm one interval ahead.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(alarms.scheduledAlarms.isEmpty())
        Prefs.setEnabled(app, true)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        assertAlarmIn(30, exact = true)
    }

    @Test
    fun inexactAlarmWhenRefusedIsUpgradedOnResumeAtTheSameTime() {
        val controller = started(exactAllowed = false)
        assertAlarmIn(30, exact = false)
        assertEquals(View.VISIBLE, controller.get().findViewById<View>(R.id.btnExact).visibility)
        val at = Prefs.nextAt(app)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // Pausing and resuming re-checks the alarm. Now that exact alarms are allowed, the alarm
        // is replaced at the same trigger time rather than an interval from now, and btnExact
        // hides.
        controller.pause().resume()
        assertEquals(at, alarms.scheduledAlarms.single().triggerAtMs)
        assertAlarmIn(30, exact = true)
        assertEquals(View.GONE, controller.get().findViewById<View>(R.id.btnExact).visibility)
    }

    @Test
    fun overdueAlarmIsRescheduledFromNowOnResume() {
        val controller = started()
        // Puts the stored trigger three minutes in the past; on resume, the alarm is set a full 30
        // minutes from now instead.
        Prefs.setNextAt(app, System.currentTimeMillis() - 3 * 60_000L)
        controller.pause().resume()
        assertAlarmIn(30, exact = true)
    }

    @Test
    fun settingsButtonsOpenTheirScreensOrSayTheyCannot() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        val main = launchMain().get()
        click(main, R.id.btnExact)
        val exact = shadowOf(main).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, exact.action)
        assertEquals("package:com.syravo.app", exact.dataString)
        click(main, R.id.btnBattery)
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(main).nextStartedActivity.action)
        // Makes startActivity fail when no activity matches the intent, so each settings tap below
        // must end in the toast and start nothing.
        shadowOf(app).checkActivities(true)
        for (id in listOf(R.id.btnExact, R.id.btnBattery)) {
            ShadowToast.reset()
            click(main, id)
            assertEquals(main.getString(R.string.cant_open_settings), ShadowToast.getTextOfLatestToast())
        }
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun deckShowsEveryDhikrOncePerRoundWithoutImmediateRepeat() {
        val size = AzkarRepo.all(app).size
        // Forty full rounds of picks. Each chunk of size picks must hold size distinct entries.
        // zipWithNext compares every neighbour, including the last pick of one round with the
        // first of the next.
        val shown = List(size * 40) { AzkarRepo.next(app) }
        shown.chunked(size).forEach { assertEquals(size, it.toSet().size) }
        shown.zipWithNext().forEach { (a, b) -> assertTrue(a != b) }
    }
}
