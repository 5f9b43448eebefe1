/*
 * Click handler that clears the chosen stamp image by nulling its shared state.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ClearStampImageClick(
    private val stampImage: MutableState<String?>,
) : () -> Unit {
    override fun invoke(): Unit {
        stampImage.value = null
    }
}
