/*
 * Registers sixteen destinations on a NavGraphBuilder, working as a function object so it can be
 * handed over wherever a graph-building lambda is expected. The view models, padding, controller,
 * scope and context are captured once at construction. Every destination lambda closes over those
 * same instances, so screens given the same view model share its state. The route strings here
 * must match those used in navigate calls, such as the dashboard route used by
 * NavigateToDashboard.
 */
package com.welvavo

import android.content.Context

import androidx.compose.foundation.layout.PaddingValues
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import kotlinx.coroutines.CoroutineScope

/**
 * Builds the app's navigation graph: one `composable(...)` destination per route, each handing the
 * shared view models, the scaffold's inner padding and the [NavHostController] to its screen.
 */
internal class AppNavGraph(
    val diveComputerViewModel: DiveComputerViewModel,
    val dashboardViewModel: DashboardViewModel,
    val settingsViewModel: SettingsViewModel,
    val notificationViewModel: NotificationViewModel,
    val innerPadding: PaddingValues,
    val navController: NavHostController,
    val myDivesViewModel: MyDivesViewModel,
    val navScope: CoroutineScope,
    val preDiveViewModel: PreDiveViewModel,
    val interviewViewModel: InterviewViewModel,
    val aiViewModel: AiViewModel,
    val globalMissingAdjustedFields: List<String>,
    val context: Context,
    val diveSitesViewModel: DiveSitesViewModel,
    val hubViewModel: HubViewModel,
) : (NavGraphBuilder) -> Unit {
    /**
     * Only records destination builders: each screen lambda runs later, when the controller shows
     * that route, so nothing is composed during this call.
     */
    override fun invoke(navGraphBuilder: NavGraphBuilder) {
        navGraphBuilder.composable("dashboard") {
            DashboardRoute(
                diveComputerViewModel,
                dashboardViewModel,
                settingsViewModel,
                notificationViewModel,
                innerPadding,
                navController,
                myDivesViewModel,
                navScope,
            )
        }
        // Unlike most routes, map receives no innerPadding.
        navGraphBuilder.composable("map") {
            MapRoute(
                dashboardViewModel,
                preDiveViewModel,
                notificationViewModel,
                navController,
            )
        }
        // Gets the same diveComputerViewModel instance as dashboard and select, so whatever scan
        // leaves in it is visible on those screens.
        navGraphBuilder.composable("scan") {
            ScanRoute(
                diveComputerViewModel,
                innerPadding,
                navController,
            )
        }
        navGraphBuilder.composable("select") {
            SelectRoute(
                diveComputerViewModel,
                interviewViewModel,
                aiViewModel,
                globalMissingAdjustedFields,
                innerPadding,
                navController,
                myDivesViewModel,
                navScope,
            )
        }
        navGraphBuilder.composable("my_dives") {
            MyDivesRoute(
                myDivesViewModel,
                settingsViewModel,
                notificationViewModel,
                innerPadding,
                navController,
                navScope,
                diveComputerViewModel,
                aiViewModel,
                context,
            )
        }
        // The route string has no arguments, so which dive is shown cannot come from the route
        // itself.
        navGraphBuilder.composable("dive_detail") {
            DiveDetailRoute(
                myDivesViewModel,
                settingsViewModel,
                interviewViewModel,
                aiViewModel,
                notificationViewModel,
                innerPadding,
                navController,
            )
        }
        navGraphBuilder.composable("dive_sites") {
            DiveSitesRoute(
                diveSitesViewModel,
                notificationViewModel,
                innerPadding,
                navController,
                myDivesViewModel,
            )
        }
        navGraphBuilder.composable("hub") {
            HubRoute(
                hubViewModel,
                notificationViewModel,
                innerPadding,
                navController,
            )
        }
        navGraphBuilder.composable("add_dive_site") {
            // Inside a navigation destination, viewModel() is scoped to this back-stack entry, so
            // each visit gets its own AddDiveSiteViewModel that is cleared when the entry is
            // popped, unlike the shared view models passed in.
            val viewModel: AddDiveSiteViewModel = viewModel()
            // The first callback only pops. The second asks diveSitesViewModel to refresh before
            // popping, so dive_sites, which holds the same instance, has the reload requested by
            // the time it is shown again.
            AddDiveSiteScreen(
                viewModel,
                { navController.popBackStack() },
                { diveSitesViewModel.refresh(); navController.popBackStack() },
                innerPadding,
            )
        }
        navGraphBuilder.composable("interviews") {
            InterviewsRoute(
                interviewViewModel,
                myDivesViewModel,
                aiViewModel,
                innerPadding,
                navController,
            )
        }
        navGraphBuilder.composable("dive_trips") {
            DiveTripsRoute(
                myDivesViewModel,
                settingsViewModel,
                notificationViewModel,
                innerPadding,
                navController,
            )
        }
        navGraphBuilder.composable("pre_dive") {
            PreDiveRoute(
                preDiveViewModel,
                aiViewModel,
                settingsViewModel,
                notificationViewModel,
                innerPadding,
                navController,
            )
        }
        navGraphBuilder.composable("ai") {
            AiRoute(
                aiViewModel,
                myDivesViewModel,
                settingsViewModel,
                interviewViewModel,
                preDiveViewModel,
                notificationViewModel,
                innerPadding,
                navController,
            )
        }
        // Query-style optional argument: "settings?openEquipmentId=X" fills it, while plain
        // "settings" matches only if the builder configured by OpenEquipmentIdArgument makes it
        // nullable or gives it a default.
        navGraphBuilder.composable(
            "settings?openEquipmentId={openEquipmentId}",
            arguments = listOf(
                navArgument(
                    "openEquipmentId"
                ) { OpenEquipmentIdArgument(this) }),
        ) {
            // SettingsRoute is not handed the back-stack entry here, so this call does not pass
            // the argument on.
            SettingsRoute(
                settingsViewModel,
                notificationViewModel,
                innerPadding,
                navController,
            )
        }
        // Takes no view models, only the padding and the controller.
        navGraphBuilder.composable("certification_wallet") {
            CertificationWalletRoute(
                innerPadding,
                navController,
            )
        }
        // Only the controller is passed, with no padding, so this screen gets no scaffold inset
        // from here.
        navGraphBuilder.composable("acknowledgements") {
            AcknowledgementsRoute(navController)
        }
    }
}
