/*
 * Plain callback that closes the buying-date picker by setting its shared flag to false.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

private class HideBuyingPickerAction(
    private val showBuyingPicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showBuyingPicker.value = false
    }
}
