package com.syravo.app

import android.app.Application

/**
 * نقطة إقلاع التطبيق — تُنشئ قناة الإشعارات (إن لزم) مرة واحدة عند بدء العملية.
 */
class SyravoApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // This runs before any activity, service or receiver starts in the process.
        Notifier.ensureChannel(this)
    }
}
