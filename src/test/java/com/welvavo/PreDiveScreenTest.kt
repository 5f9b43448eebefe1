package com.welvavo

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import com.welvavo.stubs.SoftwareAndroidKeyStore
import com.welvavo.stubs.server.PublicApiStandIn
import java.time.LocalDateTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PreDiveScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() = resetDb()

    @Test
    fun briefTabStartsADayAddsADiveAndRecordsASite() {
        SoftwareAndroidKeyStore.install()
        val app = rule.activity.application
        val vm = PreDiveViewModel(app)
        rule.activity.runOnUiThread {
            // A diver profile is passed here, while the header test passes null.
            rule.activity.setContent { PreDiveScreen(vm, DiverProfile(weightKg = 75.0, heightCm = 175.0), PaddingValues()) }
        }
        // The briefing loads asynchronously, and its id is kept to detect that a new day replaced
        // it.
        rule.waitUntil(10_000) { vm.activeBriefing.value != null }
        rule.waitForIdle()
        val first = vm.activeBriefing.value!!.id
        assertTrue("Hydration" in ScreenProbe.texts(rule))
        // The first click opens a confirmation, and the second, differently capitalised, confirms
        // it.
        rule.onNodeWithText("Start new day").performClick()
        rule.onNodeWithText("Start New Day").performClick()
        rule.waitUntil(10_000) { vm.activeBriefing.value?.id != first }

        // The screen is one scrollable list, so the items below have to be scrolled to before they
        // can be found or clicked.
        val list = rule.onNode(hasScrollToNodeAction())
        list.performScrollToNode(hasText("Add dive"))
        rule.onNodeWithText("Add dive").performClick()
        // The new day starts with one dive, so adding one makes two.
        rule.waitUntil(10_000) { vm.activeBriefing.value?.dives?.size == 2 }
        list.performScrollToNode(hasText("Dive 2 ·", substring = true))

        // The site recorder saves the GPS fix as a RECORDED site listed under today; its delete asks first.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The fix is pushed into the shadow LocationManager, which the site recorder reads instead
        // of a real GPS.
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 27.9; longitude = 34.3; time = 1L }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        // The view model keeps its own permission flag, so it is set in addition to granting the
        // permission to the app.
        vm.setPermissionGranted(true)
        list.performScrollToNode(hasText("Record Dive Site Coordinates"))
        rule.onNodeWithText("Record Dive Site Coordinates").performClick()
        // Counts the sites across all days, and expects exactly one.
        await("recorded site") { vm.briefingRecordedSitesByDay.value.values.flatten().size == 1 }
        list.performScrollToNode(hasContentDescription("Delete Dive Site", substring = true))
        rule.onNode(hasContentDescription("Delete Dive Site", substring = true)).performClick()
        rule.onNodeWithText("Delete").performClick()
        // After the confirmed delete, no day is left in the map.
        rule.waitUntil(10_000) { vm.briefingRecordedSitesByDay.value.isEmpty() }

        // The post-dive sheet shows the day's stimulants and its +1 stores a glass for today.
        vm.setAlcoholUnitsLast12h(2.0)
        // Waits until the value is stored on the active briefing, which the sheet below reads.
        await("alcohol") { vm.activeBriefing.value?.alcoholUnitsLast12h == 2.0 }
        rule.activity.runOnUiThread {
            // Replaces the briefing screen with the sheet for dive "d1".
            rule.activity.setContent { PostDiveInterviewSheet(null, "d1", "Dive 1", null, AiViewModel(app), {}, {}) }
        }
        rule.onNodeWithText("+1").performScrollTo().performClick()
        // The glass is checked in storage first, then on screen.
        await("glass stored") { HydrationStorage(app).getToday().glasses == 1 }
        rule.waitUntil(10_000) { "Glasses today: 1" in ScreenProbe.texts(rule) }
        assertTrue(ScreenProbe.texts(rule).any { it.startsWith("Alcohol units (12 h): 2.0") })
    }

    /** The environment fetched for the next dive is stored on the day, so the header keeps showing it. */
    @Test
    fun briefHeaderKeepsTheFetchedEnvironment() = PublicApiStandIn().routeAppHosts().use {
        SoftwareAndroidKeyStore.install()
        val app = rule.activity.application
        signInDiver(app)
        // The plan is made through a separate view model before the screen is built, so the
        // briefing must find it in storage.
        runBlocking { DashboardViewModel(app).planNextDiveFromDashboard("Blue Hole", "", null, LocalDateTime.now().plusHours(2)) }
        val vm = PreDiveViewModel(app)
        rule.activity.runOnUiThread {
            rule.activity.setContent { PreDiveScreen(vm, null, PaddingValues()) }
        }
        // Reads the stored briefing directly, which shows the wave height was saved on the day and
        // not just held in memory.
        await("header stored") { offMain { BriefingStorage(app).getActive()?.headerWaveHeightM } != null }
        rule.waitForIdle()
        // The header still shows a waves line once the stored value exists.
        assertTrue(ScreenProbe.texts(rule).any { it.startsWith("Waves ") })
    }
}
