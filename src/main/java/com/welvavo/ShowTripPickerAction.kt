/*
 * Click handler that opens the trip picker by setting its flag to true.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ShowTripPickerAction(
    private val showTripPicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowTripPicker(showTripPicker, true)
    }
}
