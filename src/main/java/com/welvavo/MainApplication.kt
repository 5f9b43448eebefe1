package com.welvavo

import android.app.Application

class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        // Initialised before the migration thread, which reads the current user id.
        UserSession.init(this)
        SyncPreferences.init(this)
        ThemePreferences.init(this)

        SyncLogger.init(this)
        AppCrashHandler.install(this)

        // Create the reminder channels and reschedule existing reminders
        // on a background thread.
        ReminderNotifications.ensureChannels(this)
        // Independent of the migration thread; the two may run in either order.
        Thread { ReminderScheduler.scheduleAll(applicationContext) }.start()

        // Run the sync migration for the logged-in user, if it is needed,
        // on a background thread.
        Thread {
            val uid = UserSession.currentUserId ?: return@Thread
            if (SyncMigration.needsMigration(this, uid)) {
                SyncMigration.run(this, uid)
            }
        }.start()
    }
}
