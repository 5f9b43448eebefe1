/*
 * Stores index i in the shared nullable state, which opens the cylinder picker for that index.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class OpenCylinderPicker(
    private val i: Int,
    private val showCylinderPicker: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        showCylinderPicker.value = i
    }
}
