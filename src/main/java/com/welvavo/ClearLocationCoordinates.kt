/*
 * A callable object that resets both coordinate states to null, for use wherever a no-argument
 * callback is expected.
 */
package com.welvavo

import androidx.compose.runtime.MutableState
import kotlin.Unit
import kotlin.jvm.functions.Function0

/** Clears the stored latitude and longitude. */
internal class ClearLocationCoordinates(
    private val latitude: MutableState<Double?>,
    private val longitude: MutableState<Double?>
) : Function0<Unit> {
    override fun invoke() {
        latitude.value = null
        longitude.value = null
    }
}
