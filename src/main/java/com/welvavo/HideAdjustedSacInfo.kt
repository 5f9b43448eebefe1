/*
 * Hides the adjusted SAC info by setting its shared visibility flag to false.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class HideAdjustedSacInfo(private val showAdjustedSacInfo: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        showAdjustedSacInfo.value = false
    }
}
