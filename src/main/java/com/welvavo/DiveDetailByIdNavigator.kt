/*
 * Callback that looks up a dive by id. When the dive is found, it selects the dive and opens the
 * "dive_detail" route.
 */
package com.welvavo

import androidx.navigation.NavHostController

internal class DiveDetailByIdNavigator(
    private val myDivesViewModel: MyDivesViewModel,
    private val navController: NavHostController,
) : Function1<String, Unit> {
    override fun invoke(diveId: String) {
        val dive = this.myDivesViewModel.findDiveById(diveId)
        // When the id is unknown, nothing happens: the selection stays as it was and no navigation
        // occurs.
        if (dive != null) {
            this.myDivesViewModel.selectDive(dive)
            this.navController.navigate("dive_detail")
        }
    }
}
