/*
 * Runs each time the reminder alarm fires; when reminders are off it returns before scheduleNext,
 * so no notification appears and no further alarm is armed.
 */
package com.syravo.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Fired by the alarm that Scheduler sets: shows the next dhikr and arms the following reminder,
 * only while reminders are enabled.
 */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (!Prefs.enabled(context)) return
        Notifier.show(context, AzkarRepo.next(context))
        Scheduler.scheduleNext(context)
    }
}
