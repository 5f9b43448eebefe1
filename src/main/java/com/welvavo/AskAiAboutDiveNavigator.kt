/*
 * Callback that sets the given dive as the AI view model's context, then opens the "ai" route as
 * single-top.
 */
package com.welvavo

import androidx.navigation.NavHostController

internal class AskAiAboutDiveNavigator(private val aiViewModel: AiViewModel,
                                                        private val navController: NavHostController) :
    Function1<DiveLog, Unit> {
    override fun invoke(dive: DiveLog) {
        aiViewModel.setDiveContext(dive)
        navController.navigate("ai", AskAiNavOptions)
    }
}
