/*
 * Entry activity. It hands the launch intent and each new intent to AppDeepLink, and lets an alarm
 * launch show over the lock screen. It asks for notification permission on Android 13 and up. It
 * shows LoginScreen or AppNavigation depending on whether UserSession holds a user.
 */
package com.welvavo

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppDeepLink.handleIntent(intent)
        // A next-dive alarm's full-screen intent shows the app over the lock screen.
        if (intent?.getBooleanExtra("fullscreenAlarm", false) == true) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so lower levels make no
        // request.
        if (Build.VERSION.SDK_INT >= 33 &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
        }
        setContent {
            val theme by ThemePreferences.instance.theme.collectAsState()
            val user by UserSession.currentUser.collectAsState()
            DiveSyncTheme(theme) {
                // The choice follows the collected user, so setting or clearing it switches
                // screens without restarting the activity.
                if (user == null) LoginScreen() else AppNavigation()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return this one instead of the launch intent.
        setIntent(intent)
        AppDeepLink.handleIntent(intent)
    }
}
