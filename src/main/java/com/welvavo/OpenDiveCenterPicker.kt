/*
 * File-private callback that shows the dive center picker by setting its flag to true.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

private class OpenDiveCenterPicker(
    private val showDiveCenterPicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDiveCenterPicker.value = true
    }
}
