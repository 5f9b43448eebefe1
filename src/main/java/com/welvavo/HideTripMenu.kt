/*
 * Closes the trip dropdown by setting its shared flag to false.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class HideTripMenu(private val showTripMenu: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        showTripMenu.value = false
    }
}
