/*
 * Opens the trip dropdown by setting its shared flag to true.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ShowTripMenu(private val showTripMenu: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        showTripMenu.value = true
    }
}
