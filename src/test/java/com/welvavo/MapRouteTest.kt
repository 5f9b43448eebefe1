package com.welvavo

import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.welvavo.stubs.SoftwareAndroidKeyStore
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MapRouteTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun mapRouteShowsAndSavesATappedSiteAsWishlist() {
        SoftwareAndroidKeyStore.install()
        val app = rule.activity.application
        val dashboard = DashboardViewModel(app)
        rule.activity.runOnUiThread {
            rule.activity.setContent {
                val nav = rememberNavController()
                NavHost(nav, startDestination = "map") {
                    composable("map") { MapRoute(dashboard, PreDiveViewModel(app), NotificationViewModel(app), nav) }
                }
            }
        }
        rule.waitForIdle()
        assertTrue(ScreenProbe.texts(rule).contains("Map"))
        dashboard.selectMarker(MarkerInfo("Blue Hole", 27.52, 34.52, null, null, MarkerSource.DISCOVERY))
        rule.waitForIdle()
        rule.onNodeWithText("Save to wishlist").performClick()
        rule.waitUntil(10_000) {
            dashboard.state.value.wishlistSites.any { it.name == "Blue Hole" && it.kind == SyncedDiveSiteKind.WISHLIST }
        }
        rule.waitForIdle()
        assertTrue(dashboard.state.value.selectedMarker == null)
    }
}
