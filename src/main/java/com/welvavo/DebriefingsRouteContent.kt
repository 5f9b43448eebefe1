/*
 * Composes the debriefings destination: `DebriefingsScreen` gets the interview, dives and AI view
 * models plus the padding held by the class, and its back action pops the `navController`'s back
 * stack.
 */
package com.welvavo

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class DebriefingsRouteContent(
    private val interviewViewModel: InterviewViewModel,
    private val myDivesViewModel: MyDivesViewModel,
    private val aiViewModel: AiViewModel,
    private val innerPadding: PaddingValues,
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
            // When nothing is left to pop, `popBackStack` returns false and the screen stays in
            // place.
            DebriefingsScreen(
                viewModel = interviewViewModel,
                divesViewModel = myDivesViewModel,
                aiViewModel = aiViewModel,
                onBack = { navController.popBackStack() },
                contentPadding = innerPadding
            )
    }
}
