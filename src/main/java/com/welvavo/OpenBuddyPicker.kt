/*
 * Callback that shows the buddy picker by setting its flag to true.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class OpenBuddyPicker(
    private val showBuddyPicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showBuddyPicker.value = true
    }
}
