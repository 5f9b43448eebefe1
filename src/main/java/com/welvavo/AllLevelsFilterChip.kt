package com.welvavo

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

/**
 * "ALL" filter chip.
 *
 * Clicking this chip sets [filter] to null, which means no level filter.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AllLevelsFilterChip(filter: MutableState<SyncLogLevel?>) {
    // Clicking ALL when it is already selected leaves the filter at null. This chip never turns
    // itself off.
    FilterChip(
        selected = filter.value == null,
        onClick  = { filter.value = null },
        label    = { Text("ALL", fontSize = 11.sp) }
    )
}
