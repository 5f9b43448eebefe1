/*
 * Registers two high-importance notification channels, one for dive reminders and one for
 * hydration, using the channel ids from ReminderConstants.
 */
package com.welvavo

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

object ReminderNotifications {
    fun ensureChannels(context: Context) {
        // Notification channels exist only from Android O (API 26), so on older versions there is
        // nothing to register and the method returns early.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel whose id already exists does not add a second one, so repeated calls
        // are allowed.
        manager.createNotificationChannels(
            listOf(
                NotificationChannel(
                    ReminderConstants.CHANNEL_DIVE,
                    "Dive reminders",
                    NotificationManager.IMPORTANCE_HIGH,
                ).apply {
                    // Public visibility shows the full notification content on the lock screen,
                    // and vibration is switched on.
                    lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                    enableVibration(true)
                },
                NotificationChannel(
                    ReminderConstants.CHANNEL_HYDRATION,
                    "Hydration",
                    NotificationManager.IMPORTANCE_HIGH,
                ).apply {
                    lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                    enableVibration(true)
                },
            ),
        )
    }
}
