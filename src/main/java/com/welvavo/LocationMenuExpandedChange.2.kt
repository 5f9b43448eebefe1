/*
 * Callback that copies each requested expanded value of the location menu into the shared flag,
 * with no check.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class LocationMenuExpandedChange(
    private val locationMenuExpanded: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(expanded: Boolean): Unit {
        locationMenuExpanded.value = expanded
    }
}
