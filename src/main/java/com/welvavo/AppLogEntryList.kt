/*
 * Shows the log entries it is given as a lazily composed, scrolling list with one SyncLogEntryRow
 * per entry, inside a parent column. The caller owns both the list and the scroll state, so
 * filtering and scroll position live outside this composable.
 */
package com.welvavo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.AppLogEntryList(displayed: List<SyncLogEntry>, listState: LazyListState) {
    // weight(1f) gives the list the column's leftover height after its siblings are measured,
    // which is why this is a ColumnScope extension. Entry ids must be unique, because LazyColumn
    // rejects duplicate keys.
    LazyColumn(
        state            = listState,
        contentPadding   = PaddingValues(
            horizontal = 12.dp,
            vertical   = 8.dp
        ),
        verticalArrangement = Arrangement.spacedBy(1.dp),
        modifier         = Modifier
            .weight(1f)
            .fillMaxWidth()
    ) {
        // key = { it.id } lets Compose track rows across recompositions without
        // unnecessarily recreating items when entries are appended.
        items(
            items = displayed,
            key   = { it.id }
        ) { entry ->
            SyncLogEntryRow(entry = entry)
        }
    }
}
