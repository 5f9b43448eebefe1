/*
 * Sets the AI screen's dive context from the dive list's selection state, then navigates to the ai
 * route with AiNavOptions. The context is set before navigating.
 */
package com.welvavo

import androidx.navigation.NavHostController

internal class NavigateAiAction(
    private val myDivesViewModel: MyDivesViewModel,
    private val aiViewModel: AiViewModel,
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        // In selection mode the selected dives become the AI screen's context
        val isAiSelectMode = myDivesViewModel.isSelectMode.value
        if (isAiSelectMode) {
            val selectedIds = myDivesViewModel.selectedIds.value
            val allDivesForAi = myDivesViewModel.allDives.value
            // For example, with dives 1, 2 and 3 and selected ids {3, 1}, dives 1 and 3 are passed
            // in list order, and a selected id with no matching dive is dropped.
            aiViewModel.setContextDives(allDivesForAi.filter { it.id in selectedIds })
        } else {
            // Clearing the context keeps dives from an earlier selection from carrying over.
            aiViewModel.setContextDives(emptyList())
        }
        navController.navigate(
            route = "ai",
            builder = AiNavOptions(navController),
        )
    }
}
