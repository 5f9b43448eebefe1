/*
 * Plain callback that opens the next-service date picker by setting its shared flag to true.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

private class ShowNextServicePickerAction(
    private val showNextServicePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showNextServicePicker.value = true
    }
}
