/*
 * Builds the dive selection screen and wires its callbacks to navigation and to the dive computer
 * and dive list view models. Two entry points share one Content body: the invoke operator for
 * graph callers, which ignores its scope and entry, and the SelectRoute composable, which makes a
 * new instance on each call. After an import, the dive list reloads and the computer disconnects
 * and resets its check before the back stack is trimmed to my_dives. Cancelling waits for teardown
 * in navScope before popping.
 */
package com.welvavo

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The "select" route's Compose content.
internal class DiveSelectionRouteContent(
    private val diveComputerViewModel: DiveComputerViewModel,
    private val interviewViewModel: InterviewViewModel,
    private val aiViewModel: AiViewModel,
    private val globalMissingAdjustedFields: List<String>,
    private val innerPadding: PaddingValues,
    private val navController: NavHostController,
    private val myDivesViewModel: MyDivesViewModel,
    private val navScope: CoroutineScope,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) = Content()

    @Composable
    fun Content() {
        DiveSelectionScreen(
            viewModel           = diveComputerViewModel,
            interviewViewModel  = interviewViewModel,
            aiViewModel         = aiViewModel,
            missingAdjustedFields = globalMissingAdjustedFields,

            onOpenSettings  = { navController.navigate("settings") { launchSingleTop = true } },
            onImportComplete = onImportComplete@{
                // Reloading first means my_dives lists the newly imported dives when it appears.
                myDivesViewModel.loadDives()
                diveComputerViewModel.disconnect()
                diveComputerViewModel.resetComputerCheck()

                // Pop back to MyDives.
                // If "scan" is on the back stack, it is popped inclusively.
                // Otherwise we go straight to "my_dives" and pop "select" inclusively.
                try {
                    // getBackStackEntry throws when no "scan" entry exists, so the catch is what
                    // picks the branch; for example, the stack my_dives, scan, select reaches the
                    // navigate below, while my_dives, select lands in the catch.
                    navController.getBackStackEntry("scan")
                } catch (e: Exception) {
                    navController.navigate("my_dives") {
                        popUpTo("select") { inclusive = true }
                    }
                    // Without this return the second navigate would also run, pushing my_dives
                    // again with a popUpTo target that isn't on the stack.
                    return@onImportComplete
                }
                navController.navigate("my_dives") {
                    popUpTo("scan") { inclusive = true }
                }
            },
            onCancelSelection = {
                // Wait for the dive computer teardown before popping the back stack.
                navScope.launch { 
                    // The coroutine suspends here without blocking the UI thread, and the pop runs
                    // only after awaitTeardown resumes.
                    diveComputerViewModel.awaitTeardown()
                    navController.popBackStack() 
                }
            },
            paddingValues       = innerPadding
        )
    }
}

/** The "select" route. */
@Composable
fun SelectRoute(
    diveComputerViewModel: DiveComputerViewModel,
    interviewViewModel: InterviewViewModel,
    aiViewModel: AiViewModel,
    globalMissingAdjustedFields: List<String>,
    innerPadding: PaddingValues,
    navController: NavHostController,
    myDivesViewModel: MyDivesViewModel,
    navScope: CoroutineScope,
) = DiveSelectionRouteContent(diveComputerViewModel, interviewViewModel, aiViewModel, globalMissingAdjustedFields,
    innerPadding, navController, myDivesViewModel, navScope).Content()
