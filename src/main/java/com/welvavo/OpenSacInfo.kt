/*
 * Callback that shows the SAC info by setting its flag to true.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class OpenSacInfo(
    private val showSacInfo: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSacInfo.value = true
    }
}
