package com.syravo.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * This re-arms the reminder only when it is enabled. The intent action is not checked.
 */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // Re-arm the next reminder, e.g. after the device restarts.
        if (Prefs.enabled(context)) Scheduler.scheduleNext(context)
    }
}
