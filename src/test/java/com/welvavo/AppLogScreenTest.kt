/*
 * Seeds SyncLogger with one info and one warning entry under the "Sync" tag and shows AppLogScreen
 * on its own. It then checks that the WARN filter narrows the list to the warning, and that the
 * clear action empties both the screen and SyncLogger.entries.
 */
package com.welvavo

import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.welvavo.stubs.SoftwareAndroidKeyStore
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppLogScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun logEntriesFilterAndClear() {
        SoftwareAndroidKeyStore.install()
        // Clearing first keeps entries logged by earlier tests out of the two-line count below.
        SyncLogger.clear()
        SyncLogger.i("Sync", "handshake ok")
        SyncLogger.w("Sync", "push rejected")
        rule.activity.runOnUiThread { rule.activity.setContent { AppLogScreen(onBack = {}) } }
        rule.waitForIdle()
        // A lambda rather than a value, so each call reads the screen texts again after the latest
        // click has settled.
        val logLines = { ScreenProbe.texts(rule).filter { it.contains("[Sync]") } }
        assertEquals(2, logLines().size)

        rule.onNodeWithText("WARN").performClick()
        rule.waitForIdle()
        assertEquals(listOf(true), logLines().map { it.endsWith("push rejected") })

        rule.onNodeWithContentDescription("Clear log").performClick()
        rule.waitForIdle()
        assertEquals(emptyList<String>(), logLines())
        assertEquals(0, SyncLogger.entries.size)
    }
}
