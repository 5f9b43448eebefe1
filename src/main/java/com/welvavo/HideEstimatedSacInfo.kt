/*
 * Hides the estimated SAC info by setting its shared visibility flag to false.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class HideEstimatedSacInfo(private val showEstimatedSacInfo: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        showEstimatedSacInfo.value = false
    }
}
