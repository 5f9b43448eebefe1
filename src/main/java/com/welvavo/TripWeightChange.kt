/*
 * Passes each new weight text unchanged to setTripEditWeightStr for the held state.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class TripWeightChange(
    private val tripWeightStr: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setTripEditWeightStr(tripWeightStr, it)
    }
}
