package com.welvavo

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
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
 * user through the sign-up screen and shows the screen the app opens on. With -Dstart.webapis=true the
 * Open-Meteo, Nominatim and Overpass stand-ins answer the app's calls to those hosts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class AppStart {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    companion object {
        private var webApis: com.welvavo.stubs.server.PublicApiStandIn? = null

        @JvmStatic @org.junit.BeforeClass
        fun startStandIns() {
            if (System.getProperty("start.webapis") == "true") webApis = com.welvavo.stubs.server.PublicApiStandIn().routeAppHosts()
        }

        @JvmStatic @org.junit.AfterClass
        fun stopStandIns() { webApis?.close() }
    }

    @Test
    fun start() {
        show("1-start")
        // The sync backend is this machine's (nothing listens here until a stand-in is started).
        SyncPreferences.instance?.baseUrl = System.getProperty("start.backend") ?: "https://127.0.0.1:9"
        val email = System.getProperty("start.email") ?: "diver@example.com"
        val password = System.getProperty("start.password") ?: "Coral-Reef-27"
        rule.onNodeWithText("Display name").performTextInput(System.getProperty("start.name") ?: "Diver")
        rule.onNodeWithText("Email").performTextInput(email)
        rule.onNodeWithText("Password").performTextInput(password)
        rule.onNodeWithText("Sign up").performClick()
        // Signed in, or the sign-up screen shows why not.
        repeat(150) {
            if (UserSession.currentUser.value == null) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
                Thread.sleep(100)
            }
        }
        show(if (UserSession.currentUser.value != null) "2-signed-in" else "2-not-signed-in")
    }

    private fun show(name: String) {
        rule.waitForIdle()
        println("== screen $name ==")
        ScreenProbe.texts(rule).forEach { println("  $it") }
        val png = ScreenProbe.screenshot(rule.activity, File("target/start/$name.png"))
        println("  screenshot: ${png.absolutePath}")
    }
}
