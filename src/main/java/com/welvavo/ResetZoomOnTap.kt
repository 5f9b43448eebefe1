/*
 * Tap handler that restores the chart view to unzoomed, unpanned state and clears the sample
 * selection by writing the shared Compose states.
 */
package com.welvavo

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.geometry.Offset

internal class ResetZoomOnTap(
    private val scale: MutableFloatState,
    private val panFraction: MutableFloatState,
    private val selectedIdx: MutableIntState,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        scale.floatValue = 1f
        panFraction.floatValue = 0f
        // -1 is the no-selection value that SelectNearestSample also writes.
        selectedIdx.intValue = -1
    }
}
