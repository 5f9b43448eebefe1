/*
 * Opens the alcohol info by setting its shared visibility flag to true.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ShowAlcoholInfo(private val showAlcoholInfo: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        showAlcoholInfo.value = true
    }
}
