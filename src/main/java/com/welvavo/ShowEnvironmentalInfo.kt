/*
 * Opens the environmental info by setting its shared visibility flag to true.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ShowEnvironmentalInfo(private val showEnvironmentalInfo: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        showEnvironmentalInfo.value = true
    }
}
