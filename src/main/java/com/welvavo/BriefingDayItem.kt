/*
 * Renders one day's group of dive sites as a lazy list item, with horizontal padding and a
 * callback that writes delete requests into shared state.
 */
package com.welvavo

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate

class BriefingDayItem(
    private val date: LocalDate,
    private val sites: List<SyncedDiveSite>,
    private val showDeleteConfirm: MutableState<String?>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Each call builds a new DeleteConfirmSetter over the same showDeleteConfirm holder.
        BriefingDiveSiteDayGroup(date, sites, DeleteConfirmSetter(showDeleteConfirm), Modifier.padding(horizontal = 16.dp))
    }
}
