/*
 * Flips the biometrics-expanded flag by reading it via tripEditBiometricsExpanded and writing back
 * its negation.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class BiometricsToggle(
    private val biometricsExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setTripEditBiometricsExpanded(biometricsExpanded, !tripEditBiometricsExpanded(biometricsExpanded))
    }
}
