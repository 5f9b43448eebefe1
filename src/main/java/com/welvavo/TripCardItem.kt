/*
 * Builds the trip-list row at a given index. It looks up the trip, counts its dives in the shared
 * dive list, and passes TripCard the select-mode flag, the trip's selected state and four click
 * handlers made for that row. Every row's handlers write the same MutableState objects, so edit,
 * delete and selection actions all update one shared screen state.
 */
package com.welvavo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * Row content of the trip list: a [TripCard] with the number of dives logged for that trip.
 */
class TripCardItem(
    private val items: List<DiveTrip>,
    private val allDives: State<List<DiveLog>>,
    private val isSelectMode: MutableState<Boolean>,
    private val selectedTripIds: MutableState<Set<String>>,
    private val editingTrip: MutableState<DiveTrip?>,
    private val showDeleteConfirm: MutableState<DiveTrip?>,
    private val onTripSelected: (String) -> Unit,
): @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
            // The index must lie within items, or this throws.
            val trip = items[index]
            // Scans every dive for each row. For example, three dives with this trip's id give 3,
            // and none give 0.
            val tripDiveCount = allDives.value.count { it.tripId == trip.id }
            TripCard(
                trip,
                tripDiveCount,
                isSelectMode.value,
                selectedTripIds.value.contains(trip.id),
                EditTripAction(trip, editingTrip),
                DeleteTripAction(trip, showDeleteConfirm),
                SelectTripAction(onTripSelected, trip),
                ToggleTripSelection(trip, selectedTripIds),
            )
    }
}
