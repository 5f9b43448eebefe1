/*
 * Draws the standard dropdown arrow at the end of the location field, pointing according to
 * whether the suggestion menu is currently expanded.
 */
package com.welvavo

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun LocationTrailingIcon(state: AddDiveSiteUiState) {
    ExposedDropdownMenuDefaults.TrailingIcon(
        expanded = state.locationMenuExpanded,
    )
}
