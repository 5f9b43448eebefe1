/*
 * Composable dropdown arrow for the location field, drawn with the Material 3 exposed dropdown
 * trailing icon. On each recomposition it reads the shared expanded flag and the hint list, and
 * passes the icon an expanded state of true only when both allow it.
 */
package com.welvavo

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class LocationMenuTrailingIcon(
    private val locationHints: List<String>,
    private val locationMenuExpanded: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    @OptIn(ExperimentalMaterial3Api::class)
    public override fun invoke(): Unit {
        // The icon only shows as expanded while there are hints to list.
        val showExpanded: Boolean
        if (locationMenuExpanded.value) {
            // For example, a true flag with an empty hint list gives false, so the arrow still
            // points closed.
            if (locationHints.isEmpty()) {
                showExpanded = false
            } else {
                showExpanded = true
            }
        } else {
            showExpanded = false
        }
        ExposedDropdownMenuDefaults.TrailingIcon(
            expanded = showExpanded,
        )
    }
}
