/*
 * Drives the settings screen of MainActivity through Compose semantics. Each test installs
 * SoftwareAndroidKeyStore, registers a diver, replaces the activity content with SettingsScreen on
 * the UI thread, then clicks and types by visible text. Results are checked against UserSession
 * and RiskFactorSettingsStorage, not only against what the screen shows.
 */
package com.welvavo

import android.app.Application
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.welvavo.stubs.SoftwareAndroidKeyStore
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountDialogsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** Signs a diver in and shows the settings screen. */
    private fun showSettings(): Application {
        SoftwareAndroidKeyStore.install()
        val app = rule.activity.application
        initWorkManager(app)
        UserSession.register("diver@example.com", "Kelp7Forest", "Ana")
        val vm = SettingsViewModel(app)
        // setContent runs on the activity's UI thread, and waitForIdle then lets the first queries
        // see the composed screen.
        rule.activity.runOnUiThread {
            rule.activity.setContent { SettingsScreen(vm, NotificationViewModel(app), PaddingValues(), null) {} }
        }
        rule.waitForIdle()
        return app
    }

    @Test
    fun changePasswordFromTheAccountSection() {
        showSettings()
        rule.onNodeWithText("Account").performClick()
        rule.onNodeWithText("Change password").performClick()
        rule.onNodeWithText("Current password").performTextInput("Kelp7Forest")
        rule.onNodeWithText("New password").performTextInput("Coral9Garden")
        rule.onNodeWithText("Confirm new password").performTextInput("Coral9Gardn")
        // Once the dialog is open more than one node reads Save, so the last one is clicked.
        rule.onAllNodesWithText("Save").onLast().performClick()
        // Mismatched confirmation keeps the dialog open with an error and changes no password.
        rule.onNodeWithText("New passwords do not match").assertExists()
        rule.onNodeWithText("Confirm new password").performTextReplacement("Coral9Garden")
        rule.onAllNodesWithText("Save").onLast().performClick()
        // The dialog has closed once the confirmation field disappears. Only the new password
        // signs in after that.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Confirm new password").fetchSemanticsNodes().isEmpty() }
        assertTrue(UserSession.login("diver@example.com", "Kelp7Forest") is AuthResult.Error)
        assertTrue(UserSession.login("diver@example.com", "Coral9Garden") is AuthResult.Success)
    }

    @Test
    fun riskFactorEditsAfterASaveCanBeSavedAgain() {
        val app = showSettings()
        // The Risk Factors entry may lie below the visible area, so the scrollable container is
        // scrolled to it first.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Risk Factors"))
        rule.onNodeWithText("Risk Factors").performClick()
        rule.onNodeWithText("Smoking").performTextReplacement("0.4")
        rule.onNodeWithText("Save").performClick()
        // A save both stores 0.4 and hides the Save button. Editing the field again must bring the
        // button back, and a second save must store 0.5.
        rule.waitUntil(10_000) { RiskFactorSettingsStorage(app).get().smokingYes == 0.4 && rule.onAllNodesWithText("Save").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Smoking").performTextReplacement("0.5")
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Save").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Save").performClick()
        rule.waitUntil(10_000) { RiskFactorSettingsStorage(app).get().smokingYes == 0.5 }
    }
}
