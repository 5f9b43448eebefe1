/*
 * Passes each new height text unchanged to setTripEditHeightStr for the held state.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class TripHeightChange(
    private val tripHeightStr: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setTripEditHeightStr(tripHeightStr, it)
    }
}
