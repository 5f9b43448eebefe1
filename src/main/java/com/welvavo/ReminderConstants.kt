/*
 * Shared constants for reminders: the preferences name, notification channel ids, broadcast
 * actions, intent extra keys with their allowed values, and request codes.
 */
package com.welvavo

object ReminderConstants {
    const val PREFS_NAME = "divesync_reminders"
    /**
     * ReminderNotifications.ensureChannels registers its two channels under these ids.
     */
    const val CHANNEL_DIVE = "divesync_dive_reminders"
    const val CHANNEL_HYDRATION = "divesync_hydration_alarms"

    const val ACTION_NEXT_DIVE_15 = "com.welvavo.reminder.NEXT_DIVE_15"
    const val ACTION_NEXT_DIVE_30 = "com.welvavo.reminder.NEXT_DIVE_30"
    const val ACTION_HYDRATION_CHECK = "com.welvavo.reminder.HYDRATION_CHECK"

    const val EXTRA_NEXT_DIVE_SOURCE = "nextDiveSource"
    const val EXTRA_PLANNED_START_EPOCH_MS = "plannedStartEpochMs"
    const val EXTRA_DASHBOARD_FOCUS = "dashboardFocus"
    const val EXTRA_FULLSCREEN_ALARM = "fullscreenAlarm"
    const val NEXT_DIVE_SOURCE_MANUAL = "manual"
    const val NEXT_DIVE_SOURCE_PLANNED = "planned"
    const val DASHBOARD_FOCUS_HYDRATION = "hydration"
    const val DASHBOARD_FOCUS_NEXT_DIVE = "next_dive"

    /**
     * Each code is distinct, so the three reminder kinds can be told apart by request code.
     */
    const val REQUEST_NEXT_DIVE_15 = 51015
    const val REQUEST_NEXT_DIVE_30 = 51030
    const val REQUEST_HYDRATION_CHECK = 52000
}
