/*
 * Posts the reminder notification for a Dhikr. show works on the application context, makes sure
 * the channel exists, and returns without posting when Android 13 or later has not granted
 * notification permission. It then builds a notification whose tap opens MainActivity. Every post
 * uses the same fixed ID, so each new reminder replaces the one before.
 */
package com.syravo.app

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

object Notifier {

    private const val CHANNEL_ID = "azkar_channel"
    private const val NOTIFICATION_ID = 1001

    fun ensureChannel(ctx: Context) {
        val nm = ctx.getSystemService(NotificationManager::class.java)
        // Returns early once the channel exists, so show can call this before every post.
        if (nm.getNotificationChannel(CHANNEL_ID) != null) return
        val channel = NotificationChannel(
            CHANNEL_ID,
            ctx.getString(R.string.channel_name),
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply { description = ctx.getString(R.string.channel_desc) }
        nm.createNotificationChannel(channel)
    }

    fun show(ctx: Context, dhikr: Dhikr) {
        val app = ctx.applicationContext
        ensureChannel(app)

        // Without notification permission, skip silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                app, Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) return

        // Request code 0 with the same intent yields the same PendingIntent each time.
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        val open = PendingIntent.getActivity(
            app, 0,
            Intent(app, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Collapsed, the dhikr text is the title with its meaning below. Expanded, the app name
        // heads both lines. Auto-cancel removes the notification once it is tapped.
        val notif = NotificationCompat.Builder(app, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_azkar)
            .setColor(ContextCompat.getColor(app, R.color.purple_primary))
            .setContentTitle(dhikr.text)
            .setContentText(dhikr.meaning)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .setBigContentTitle(app.getString(R.string.app_name))
                    .bigText("${dhikr.text}\n${dhikr.meaning}")
            )
            .setContentIntent(open)
            .setAutoCancel(true)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()

        NotificationManagerCompat.from(app).notify(NOTIFICATION_ID, notif)
    }
}
