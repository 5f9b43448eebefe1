package com.welvavo

import android.app.AlarmManager
import android.app.Application
import android.content.Intent
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Text
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.welvavo.stubs.SoftwareAndroidKeyStore
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DashboardTest {
    private val ctx: Application = ApplicationProvider.getApplicationContext()

    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() {
        SoftwareAndroidKeyStore.install()
        resetDb()
        signInDiver(ctx)
    }

    @After
    fun tearDown() = resetDb()

    @Test
    fun statsHydrationGlassesAndFocus() {
        offMain {
            // Two dives from one device; the later one (2 May, 30 m, Blue Hole) is the one the
            // stats report as the last dive.
            DiveRepository(ctx).mergeDives("Perdix", listOf(
                DiveLog(id = "a", datetime = "2025-05-01T10:00:00", deviceName = "Perdix", diveSite = "Canyon", maxDepth = 20.0, divetime = 2400),
                DiveLog(id = "b", datetime = "2025-05-02T10:00:00", deviceName = "Perdix", diveSite = "Blue Hole", maxDepth = 30.0, divetime = 2400),
            ))
        }
        val vm = DashboardViewModel(ctx)
        await { vm.dashboardStats.value.totalDives == 2 }
        val stats = vm.dashboardStats.value
        assertEquals("Blue Hole", stats.lastDiveSite)
        assertEquals(30.0, stats.lastMaxDepth!!, 0.0)
        // More than a day since the last dive: fully recovered.
        assertEquals(1f, stats.desaturationPercent, 0f)

        // Each change is awaited before the next, so the count goes 1, 2, then back to 1, and
        // HydrationStorage must hold the same value for today.
        vm.addHydrationGlass(); await { vm.hydrationUiState.value.consumedGlasses == 1 }
        vm.addHydrationGlass(); await { vm.hydrationUiState.value.consumedGlasses == 2 }
        vm.removeHydrationGlass(); await { vm.hydrationUiState.value.consumedGlasses == 1 }
        assertEquals(1, HydrationStorage(ctx).getForDate(LocalDate.now().toString()).glasses)

        // The focus request is one-shot: it stays set until consumeFocusRequest clears it to null.
        vm.requestFocus(DashboardFocus.HYDRATION_TODAY)
        assertEquals(DashboardFocus.HYDRATION_TODAY, vm.focusRequest.value)
        vm.consumeFocusRequest()
        assertNull(vm.focusRequest.value)
    }

    @Test
    fun planNextDiveFillsFreeSlotsUpToFour() {
        val vm = DashboardViewModel(ctx)
        val at = LocalDateTime.of(2030, 7, 1, 9, 30)
        // Each plan, like each tap, comes after the view model's refresh of the briefing has landed.
        val settled = { await("refreshes") { vm.viewModelScope.coroutineContext[kotlinx.coroutines.Job]!!.children.none { it.isActive } } }
        settled()
        // Five plans, one hour apart, starting at 10:30. The briefing holds four, so the fifth
        // call returns AllFourPlanned and Reef 5 is not stored.
        val results = (1..5).map {
            runBlocking { vm.planNextDiveFromDashboard("Reef $it", "Dahab", null, at.plusHours(it.toLong())) }.also { settled() }
        }
        assertEquals(
            listOf(1, 2, 3, 4).map { DashboardPlanDiveResult.Planned(it) } + DashboardPlanDiveResult.AllFourPlanned,
            results,
        )
        val dives = offMain { BriefingStorage(ctx).getActive()!!.dives.sortedBy { it.order } }
        assertEquals(listOf("Reef 1", "Reef 2", "Reef 3", "Reef 4"), dives.map { it.siteName })
        // Reef 1 is planned at 9:30 plus one hour, hence 10:30 local time on 1 July 2030.
        assertEquals("10:30", dives[0].startTimeLocal)
        assertEquals("2030-07-01", dives[0].dateLocal)
        // Reminders are rescheduled for the next planned dive: 30 minutes before Reef 1.
        val t30 = at.plusHours(1).minusMinutes(30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val alarms = shadowOf(ctx.getSystemService(AlarmManager::class.java))
        await { alarms.scheduledAlarms.any { it.triggerAtMs == t30 } }
    }

    @Test
    fun bellWarningsFromEquipmentAndDismiss() {
        offMain {
            // 110 actual dives minus 10 at the last service makes 100 since service, equal to the
            // limit of 100. The test expects this to raise an ALERT titled with the brand and
            // model.
            EquipmentStorage(ctx).add(Equipment(type = "BCD", brand = "B", model = "M", maxDivesBeforeService = 100, divesAtLastService = 10, actualDives = 110))
            val bell = BellNotificationStorage(ctx)
            bell.upsert(Notification(id = "r1", title = "Next dive", message = "In 30 min", kind = NotificationKind.REMINDER))
            bell.upsert(Notification(id = "r2", title = "Hydration", message = "Drink", kind = NotificationKind.REMINDER))
        }
        val vm = NotificationViewModel(ctx)
        // Three notifications: the equipment warning plus the two stored reminders.
        await { vm.notifications.value.size == 3 }
        assertEquals(ServiceStatus.ALERT, vm.highestSeverity.value)
        assertEquals("Service Alert: B M", vm.notifications.value.single { it.kind == NotificationKind.EQUIPMENT_SERVICE }.title)

        offMain { vm.dismissBellNotification("r1") }
        await { vm.notifications.value.size == 2 }
        assertEquals(setOf("r2"), vm.notifications.value.filter { it.kind == NotificationKind.REMINDER }.map { it.id }.toSet())

        // After clearing, the equipment warning is the only notification left, so it is not among
        // the clearable ones.
        offMain { vm.clearAllClearable() }
        await { vm.notifications.value.size == 1 }
        assertEquals(NotificationKind.EQUIPMENT_SERVICE, vm.notifications.value.single().kind)
    }

    @Test
    fun reminderDeepLinkOpensTheDashboardScrolledToHydration() {
        ThemePreferences.init(ctx)
        // The "dashboardFocus" extra set to "hydration" must open the dashboard scrolled so that
        // the hydration card is shown and the dives header is off screen.
        ActivityScenario.launch<MainActivity>(Intent(ctx, MainActivity::class.java).putExtra("dashboardFocus", "hydration")).use {
            compose.waitForIdle()
            compose.onNodeWithText("Hydration today").assertIsDisplayed()
            compose.onNodeWithText("Your dives").assertIsNotDisplayed()
        }
    }

    @Test
    fun shortcutsAndCertificationsMenuOpenTheirRoutes() {
        ThemePreferences.init(ctx)
        val routes = listOf("my_dives", "interviews", "scan", "pre_dive", "dive_trips", "settings", "certification_wallet")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var nav: NavHostController
            scenario.onActivity { activity ->
                activity.setContent {
                    nav = rememberNavController()
                    NavHost(nav, startDestination = "dashboard") {
                        composable("dashboard") {
                            DashboardRoute(viewModel(), viewModel(), viewModel(), viewModel(), PaddingValues(), nav, viewModel(), rememberCoroutineScope())
                        }
                        // Each target route renders only its own name, so navigation can be
                        // checked without building those screens.
                        routes.forEach { route -> composable(route) { Text(route) } }
                    }
                }
            }
            val shortcuts = listOf("History", "Debriefing", "Live sync", "Schedule dive", "All trips", "Equipment")
            // zip pairs the six shortcuts with the first six routes; certification_wallet, the
            // seventh, is reached through the overflow menu below.
            shortcuts.zip(routes).forEach { (label, route) ->
                compose.onNodeWithText(label).performScrollTo().performClick()
                compose.waitForIdle()
                assertEquals(route, nav.currentDestination?.route)
                // Pops back to the dashboard while keeping it, so each shortcut is clicked from
                // the same screen.
                scenario.onActivity { nav.popBackStack("dashboard", false) }
                compose.waitForIdle()
            }
            compose.onNodeWithContentDescription("More options").performClick()
            compose.onNodeWithText("Certifications").performClick()
            compose.waitForIdle()
            assertEquals("certification_wallet", nav.currentDestination?.route)
        }
    }
}
