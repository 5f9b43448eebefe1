package com.welvavo

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInParent

class HydrationPositionTracker(
    private val scrollState: ScrollState,
    private val hydrationY: MutableState<Float>,
) : (LayoutCoordinates) -> Unit {

    // Stores the Y offset within the whole scrollable content, not just the visible part.
    override fun invoke(coords: LayoutCoordinates) {
        // The scroll offset is added to the position, e.g. 120 + 300 scrolled = 420.
        hydrationY.value = coords.positionInParent().y + scrollState.value
    }
}
