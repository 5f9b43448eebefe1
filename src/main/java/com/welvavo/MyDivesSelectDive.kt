package com.welvavo

import androidx.navigation.NavHostController

// Selects a dive and opens its detail route.
internal class MyDivesSelectDive(
    private val myDivesViewModel: MyDivesViewModel,
    private val navController: NavHostController,
) {
    operator fun invoke(dive: DiveLog) {
        // Set before navigating, because "dive_detail" carries no dive argument.
        myDivesViewModel.selectDive(dive)
        navController.navigate("dive_detail")
    }
}
