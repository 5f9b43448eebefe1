package com.welvavo

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.welvavo.stubs.server.BackendStandIn
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): starts the app as the launcher does, prints the texts on each screen and
 * writes a PNG of it to app/target/start/. With -Dstart.email=... -Dstart.password=... it signs up that
 * user through the sign-up screen and shows the screen the app opens on; -Dstart.standin=true does it against the
 * backend stand-in (a cloud account, verified through its email link, then signed in).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class AppStart {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        show("1-start")
        // -Dstart.standin=true starts the backend stand-in and points the Sync server URL setting at it;
        // otherwise the sync backend is -Dstart.backend or this machine (nothing listens there).
        val standIn = if (System.getProperty("start.standin") == "true") BackendStandIn() else null
        SyncPreferences.instance?.baseUrl = standIn?.baseUrl ?: System.getProperty("start.backend") ?: "https://127.0.0.1:9"
        val email = System.getProperty("start.email") ?: "diver@example.com"
        val password = System.getProperty("start.password") ?: "Coral-Reef-27"
        rule.onNodeWithText("Display name").performTextInput(System.getProperty("start.name") ?: "Diver")
        rule.onNodeWithText("Email").performTextInput(email)
        rule.onNodeWithText("Password").performTextInput(password)
        rule.onNodeWithText("Sign up").performClick()
        if (standIn != null) {
            // The cloud account waits for its email link: follow it, then sign in.
            waitFor { rule.onAllNodesWithText("Verify your email").fetchSemanticsNodes().isNotEmpty() }
            show("2-verify-email")
            rule.onNodeWithText("OK").performClick()
            standIn.verifyEmail(email)
            rule.onNodeWithText("Have an account? Sign in").performClick()
            rule.onNode(hasText("Sign in") and hasClickAction()).performClick()
        }
        // Signed in, or the sign-up screen shows why not.
        waitFor { UserSession.currentUser.value != null }
        show(if (UserSession.currentUser.value != null) "3-signed-in" else "3-not-signed-in")
        standIn?.close()
    }

    private fun waitFor(cond: () -> Boolean) {
        repeat(150) {
            if (!cond()) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
                Thread.sleep(100)
            }
        }
    }

    private fun show(name: String) {
        rule.waitForIdle()
        println("== screen $name ==")
        ScreenProbe.texts(rule).forEach { println("  $it") }
        val png = ScreenProbe.screenshot(rule.activity, File("target/start/$name.png"))
        println("  screenshot: ${png.absolutePath}")
    }
}
