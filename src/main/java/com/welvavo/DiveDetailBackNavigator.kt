/*
 * Back callback that pops the top back stack entry; the pop result is ignored.
 */
package com.welvavo

import androidx.navigation.NavHostController

internal class DiveDetailBackNavigator(
    private val navController: NavHostController,
) : Function0<Unit> {
    override fun invoke() {
        this.navController.popBackStack()
    }
}
