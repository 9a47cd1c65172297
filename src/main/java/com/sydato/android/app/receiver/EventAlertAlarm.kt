/*
 * Turns an alarm broadcast into a notification on its own channel, taking the title, message and
 * notification id from the intent's extras.
 */
package com.sydato.android.app.receiver

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.sydato.android.R

/**
 * Shows a guide event's alert when its alarm goes off; the alarm's intent carries the alert's
 * "title" and "message".
 */
class EventAlertAlarm : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every alarm; creating a channel whose id already exists keeps the user's
            // settings for it.
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL, context.getString(R.string.EVENT_ALERTS), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        // Missing title or message extras show as empty; tapping the notification removes it.
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(intent.getStringExtra("title"))
            .setContentText(intent.getStringExtra("message"))
            .setAutoCancel(true)
            .build()
        // A missing id means 0, so such alerts replace one another; the same id always replaces
        // the earlier notification.
        manager.notify(intent.getIntExtra("id", 0), notification)
    }

    companion object {
        private const val CHANNEL = "event_alerts"
    }
}
