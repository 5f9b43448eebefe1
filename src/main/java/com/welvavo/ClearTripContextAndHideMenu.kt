/*
 * Drops the briefing's trip context back to none, then closes the trip dropdown.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ClearTripContextAndHideMenu(
    private val viewModel: PreDiveViewModel,
    private val showTripMenu: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        viewModel.setBriefingTripContext(null)
        showTripMenu.value = false
    }
}
