/*
 * Resets the trip fitness selection to null through setTripEditFitness when invoked.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class TripFitnessClear(
    private val tripFitness: MutableState<FitnessLevel?>,
) : () -> Unit {
    override fun invoke() {
        setTripEditFitness(tripFitness, null)
    }
}
