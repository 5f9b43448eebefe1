/*
 * Drives MainActivity through Compose UI actions under Robolectric. One test signs up through the
 * form with the sync backend pointed at an address with no listener, then checks the stored user
 * and the dashboard texts. The other signs a diver in and clicks each bottom-bar tab, checking for
 * a text that the opened screen shows.
 */
package com.welvavo

import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J1/J2: the app starts on sign-up; a user signed up through it is stored, signed in and lands on the dashboard. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun signUpLandsOnDashboard() {
        // The backend is this machine's; nothing listens there, so the account is made locally.
        SyncPreferences.instance?.baseUrl = "https://127.0.0.1:9"
        rule.onNodeWithText("Create account").assertIsDisplayed()
        rule.onNodeWithText("Display name").performTextInput("Ana")
        rule.onNodeWithText("Email").performTextInput("ana@example.com")
        rule.onNodeWithText("Password").performTextInput("Coral-Reef-27")
        rule.onNodeWithText("Sign up").performClick()
        // Polls for up to 100 rounds of idling the main looper and sleeping 100 ms, about ten
        // seconds in all; once a user is set, the remaining rounds do nothing.
        repeat(100) {
            if (UserSession.currentUser.value == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }
        }
        assertEquals("ana@example.com", UserSession.currentUser.value?.email)
        rule.onNodeWithText("Your dives").assertIsDisplayed()
        rule.onNodeWithText("My Dives").assertIsDisplayed()
    }

    /** J4: each bottom-bar tab opens its screen. */
    @Test
    fun bottomBarOpensEachTab() {
        signInDiver(rule.activity.application)
        rule.waitForIdle()
        // Each pair is a tab label and a text expected on the screen it opens; for example, "Hub"
        // is recognised by its search hint.
        val marks = listOf("My Dives" to "Dived", "Pre-Dive" to "Dive briefing", "Map" to "[Open marine conditions]",
            "AI" to "Dive AI", "Hub" to "Search by name or country", "Dashboard" to "Your dives")
        for ((tab, mark) in marks) {
            // A label can match more than one node, so the last match is the one clicked.
            rule.onAllNodesWithText(tab).onLast().performClick()
            rule.waitForIdle()
            assertTrue(tab, ScreenProbe.texts(rule).contains(mark))
        }
    }
}
