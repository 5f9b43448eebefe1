/*
 * Dismiss callback that always collapses the location menu by setting its shared expanded flag to
 * false.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class LocationMenuDismiss(
    private val locationMenuExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke(): Unit {
        locationMenuExpanded.value = false
    }
}
