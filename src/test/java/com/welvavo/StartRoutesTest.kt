package com.welvavo

import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J26 from the app's start: a bell warning opens its equipment in Settings. */
@RunWith(RobolectricTestRunner::class)
class StartRoutesTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun shown(text: String) = rule.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun bellWarningOpensTheEquipmentInSettings() {
        SyncPreferences.instance?.baseUrl = "https://127.0.0.1:9"
        rule.onNodeWithText("Display name").performTextInput("Ana")
        rule.onNodeWithText("Email").performTextInput("ana@example.com")
        rule.onNodeWithText("Password").performTextInput("Coral-Reef-27")
        rule.onNodeWithText("Sign up").performClick()
        shown("Your dives")
        val app = rule.activity.application
        offMain { EquipmentStorage(app).add(Equipment(type = "BCD", brand = "Aqua", model = "Lung", maxDivesBeforeService = 100, divesAtLastService = 10, actualDives = 110)) }

        rule.onNodeWithContentDescription("Notifications").performClick()
        shown("Service Alert: Aqua Lung")
        rule.onNodeWithText("Service Alert: Aqua Lung").performClick()
        // Settings opens with the equipment section expanded on that item.
        shown("Add equipment")
    }
}
