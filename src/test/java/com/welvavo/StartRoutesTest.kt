package com.welvavo

import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import org.junit.After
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

    @After
    fun tearDown() {
        resetDb()
        // Lifecycle's shared factory keeps the first test's Application for the next activity's view models.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }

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

    /** J22 and the Brief tab read what was stored after the app started (a sync's community sites, a new trip). */
    @Test
    fun hubAndBriefShowWhatWasStoredSinceStart() {
        val app = rule.activity.application
        signInDiver(app)
        shown("Your dives")
        offMain {
            CommunitySiteStorage(app).saveAll(listOf(DiveSiteSuggestionDto(name = "Blue Hole", country = "Egypt", latitude = 28.57, longitude = 34.54)))
            TripStorage(app).add(DiveTrip(id = "t1", name = "Malta"))
        }
        rule.onNodeWithText("Hub").performClick()
        shown("Blue Hole")
        rule.onNodeWithText("Pre-Dive").performClick()
        shown("Trip: Profile Defaults")
        rule.onNodeWithText("Trip: Profile Defaults").performClick()
        shown("Malta")
    }
}
