/*
 * Adds one card per planned dive to a lazy list, keyed by briefing dive id and labelled with its
 * trip's name, then appends a trailing gap item.
 */
package com.welvavo

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State

internal class PlannedDivesSection(
    private val plannedDivesState: State<List<PlannedDiveListItem>>,
    private val tripsById: Map<String, DiveTrip>,
    private val viewModel: MyDivesViewModel,
    private val onDiveSelected: (DiveLog) -> Unit,
    private val context: Context,
    private val onNavigateToPreDive: () -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        val plannedDives = plannedDivesState.value
        // Compose requires unique keys, so duplicate briefingDiveId values would make the list
        // throw.
        lazyColumn.items(plannedDives, key = { it.briefingDiveId }) { item ->
            val tripName = item.tripId?.let { tripsById[it]?.name }
            // The trip name is null when the item has no trip id or tripsById lacks that id.
            PlannedDiveCard(item, tripName, onClick = LinkedDiveClick(item, viewModel, onDiveSelected, context, onNavigateToPreDive))
        }
        lazyColumn.item { LazyListHorizontalGap() }
    }
}
