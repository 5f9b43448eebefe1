/*
 * Asks the view model to reload the dives and then navigates to the my_dives route with
 * MyDivesNavOptions, so a reload is started each time this tab is opened.
 */
package com.welvavo

import androidx.navigation.NavHostController

internal class NavigateMyDivesAction(
    private val myDivesViewModel: MyDivesViewModel,
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        myDivesViewModel.loadDives()
        navController.navigate(
            route = "my_dives",
            builder = MyDivesNavOptions(navController),
        )
    }
}
