package com.welvavo

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

/**
 * One filter chip per SyncLogLevel.
 *
 * Toggle logic: if the level is already the active filter, clicking it clears
 * the filter back to null (ALL). Otherwise it sets the filter to [level].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun LogLevelFilterChip(
    level: SyncLogLevel,
    filter: MutableState<SyncLogLevel?>
) {
    // At most one level is active at a time. Clicking the active level's chip again returns the
    // filter to null, which also selects ALL.
    FilterChip(
        selected = filter.value == level,
        onClick  = {
            filter.value = if (filter.value == level) null else level
        },
        label    = {
            Text(
                text     = level.name,
                fontSize = 11.sp
            )
        }
    )
}
