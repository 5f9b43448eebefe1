/*
 * Layout callback that records where the next-dive element sits in the scrollable content.
 */
package com.welvavo

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInParent

class NextDivePositionTracker(
    private val scrollState: ScrollState,
    private val nextDiveY: MutableState<Float>,
) : (LayoutCoordinates) -> Unit {

    override fun invoke(coords: LayoutCoordinates) {
        // Adds the current scroll offset, so a position of 200 at scroll 300 stores 500.
        nextDiveY.value = coords.positionInParent().y + scrollState.value
    }
}
