package com.welvavo

import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.welvavo.stubs.SoftwareAndroidKeyStore
import com.welvavo.stubs.server.GeminiStandIn
import com.welvavo.stubs.server.PublicApiStandIn
import java.io.File
import java.time.LocalDateTime
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.RobolectricTestRunner

/** J10 with the Open-Meteo, Nominatim and Overpass stand-ins answering the app's fixed hosts. */
@RunWith(RobolectricTestRunner::class)
class MapRouteTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    companion object {
        // Shared by every test in the class: started once before the first test and closed after
        // the last, so tests must not depend on state left in it by another test.
        private lateinit var web: PublicApiStandIn

        @JvmStatic @BeforeClass
        fun startStandIns() { web = PublicApiStandIn().routeAppHosts() }

        @JvmStatic @AfterClass
        fun stopStandIns() = web.close()
    }

    @After
    fun tearDown() = resetDb()

    /**
     * The view model is built here rather than inside the composable, so the test holds the same
     * instance the screen renders and can wait on its state.
     */
    private fun showMap(): DashboardViewModel {
        val app = rule.activity.application
        val dashboard = DashboardViewModel(app)
        // setContent has to run on the activity's UI thread, and waitForIdle lets the first
        // composition and its layout finish before the caller reads anything.
        rule.activity.runOnUiThread {
            rule.activity.setContent {
                val nav = rememberNavController()
                NavHost(nav, startDestination = "map") {
                    composable("map") { MapRoute(dashboard, PreDiveViewModel(app), NotificationViewModel(app), nav) }
                }
            }
        }
        rule.waitForIdle()
        return dashboard
    }

    private fun markerTitles(): Set<String> {
        // Depth-first search of the view tree that returns the first MapView it meets, or null if
        // there is none.
        fun find(v: View): MapView? = v as? MapView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        rule.waitForIdle()
        // If no MapView is found, the !! throws. Only Marker overlays count, and titles go into a
        // set, so two markers with the same title collapse into one entry.
        return find(rule.activity.window.decorView)!!.overlays.filterIsInstance<Marker>().map { it.title }.toSet()
    }

    @Test
    fun markersPlaceSearchAndSearchThisArea() {
        SoftwareAndroidKeyStore.install()
        val app = rule.activity.application
        signInDiver(app)
        offMain {
            DiveRepository(app).mergeDives("Perdix", listOf(
                DiveLog(id = "d1", datetime = "2025-05-02T10:00:00", deviceName = "Perdix", diveSite = "Canyon", maxDepth = 28.0, divetime = 2400, latitude = 28.5567, longitude = 34.5217),
            ))
            // A stored site with no dive logged at it, next to the Canyon dive above, so the map
            // has two sources of markers to show.
            DiveSiteStorage(app).saveOrMergeNearby(28.4200, 34.4500, "House Reef")
        }
        val dashboard = showMap()
        // Both site lists load asynchronously, so reading the markers before both are filled would
        // miss some of them.
        rule.waitUntil(10_000) { dashboard.state.value.recordedSites.isNotEmpty() && dashboard.state.value.conquestSites.isNotEmpty() }
        assertTrue(markerTitles().containsAll(setOf("Canyon", "House Reef")))

        // Nominatim's matches, towns first; picking one centres the map and looks for dive spots there.
        rule.onNode(hasSetTextAction()).performTextInput("Dahab")
        rule.waitUntil(15_000) { dashboard.state.value.suggestions.isNotEmpty() }
        rule.waitForIdle()
        val texts = ScreenProbe.texts(rule)
        // indexOf returns -1 for a missing text, so the check below also fails if the lagoon match
        // is absent: a town index of 0 is then not less than -1.
        val town = texts.indexOf("Dahab, South Sinai, Egypt")
        assertTrue(town >= 0 && town < texts.indexOf("Dahab Lagoon, Dahab, South Sinai, Egypt"))
        rule.onNodeWithText("Dahab, South Sinai, Egypt").performClick()
        rule.waitUntil(15_000) { dashboard.state.value.discoverySites.isNotEmpty() }
        // The base pin must equal the picked match's coordinates exactly, while the camera centre
        // only has to land within 3000 m of them.
        assertEquals(GeoPoint(28.4939, 34.5136), dashboard.state.value.basePin)
        assertTrue(dashboard.state.value.center.distanceToAsDouble(GeoPoint(28.4939, 34.5136)) < 3000)
        // Overpass: the tagged spots inside the box only (not the dive centre beside the lighthouse).
        assertEquals(setOf("Blue Hole", "The Canyon", "Lighthouse Reef"), dashboard.state.value.discoverySites.map { it.name }.toSet())
        assertTrue(markerTitles().containsAll(setOf("Blue Hole", "Lighthouse Reef", "House Reef")))

        // The user pans to Sharm el-Sheikh and asks for that area: the wreck further west is outside it.
        dashboard.onCenterChanged(GeoPoint(27.75, 34.25), 12.0, null)
        rule.onNodeWithText("Search this area").performClick()
        // Exact list equality: the Dahab results must be fully replaced, not just extended with
        // Shark Reef.
        rule.waitUntil(15_000) { dashboard.state.value.discoverySites.map { it.name } == listOf("Shark Reef") }
        assertTrue("Shark Reef" in markerTitles())
    }

    @Test
    fun marinePanelShowsConditionsAtTheNextPlannedDive() {
        SoftwareAndroidKeyStore.install()
        val app = rule.activity.application
        signInDiver(app)
        // The plan is made through a separate view model before the screen exists, so the map's
        // own view model can only learn of it through what this call stores.
        runBlocking { DashboardViewModel(app).planNextDiveFromDashboard("Blue Hole", "", null, LocalDateTime.now().plusHours(2)) }
        val dashboard = showMap()
        rule.onNodeWithContentDescription("Open marine conditions").performClick()
        // Waits for both the location label and the weather, since the panel's numbers are only
        // shown once weather has arrived.
        rule.waitUntil(15_000) {
            dashboard.state.value.marineConditionsLocationText == "At next dive location: Blue Hole" && dashboard.state.value.weather != null
        }
        rule.waitForIdle()
        // Blue Hole is geocoded to Dahab's; the stand-in's Dahab conditions at this UTC hour.
        val table = Gson().fromJson(File(GeminiStandIn.dataDir(), "marine-conditions.json").readText(), JsonObject::class.java)
        val dahab = table.getAsJsonArray("places")[0].asJsonObject.getAsJsonObject("hourly")
        // The entry is picked by the current UTC hour divided by 3. For example, at 14:00 UTC it
        // reads entry 4 of each array.
        fun at(v: String) = dahab.getAsJsonArray(v)[LocalDateTime.now(ZoneOffset.UTC).hour / 3].asDouble
        val texts = ScreenProbe.texts(rule)
        // The whole list of screen texts is the failure message, so a format mismatch shows what
        // was actually displayed.
        assertTrue(texts.toString(), "Waves %.1f m".format(at("wave_height")) in texts)
        assertTrue(texts.toString(), "Water %.1f °C".format(at("sea_surface_temperature")) in texts)
        assertTrue(texts.toString(), "Wind %.0f kt".format(at("wind_speed_10m") * 0.539957) in texts)
        // Open-Meteo gives current speed in km/h unless asked for m/s, which the panel shows.
        assertTrue(texts.toString(), "Current %.2f m/s".format(at("ocean_current_velocity") / 3.6) in texts)
    }

    @Test
    fun mapRouteShowsAndSavesATappedSiteAsWishlist() {
        SoftwareAndroidKeyStore.install()
        // This test signs no diver in and seeds nothing; the marker is injected straight into the
        // view model below.
        val dashboard = showMap()
        assertTrue(ScreenProbe.texts(rule).contains("Map"))
        dashboard.selectMarker(MarkerInfo("Blue Hole", 27.52, 34.52, null, null, MarkerSource.DISCOVERY))
        rule.waitForIdle()
        rule.onNodeWithText("Save to wishlist").performClick()
        rule.waitUntil(10_000) {
            dashboard.state.value.wishlistSites.any { it.name == "Blue Hole" && it.kind == SyncedDiveSiteKind.WISHLIST }
        }
        rule.waitForIdle()
        // Saving to the wishlist also closes the marker sheet, which is why the selection is
        // cleared.
        assertTrue(dashboard.state.value.selectedMarker == null)
    }
}
