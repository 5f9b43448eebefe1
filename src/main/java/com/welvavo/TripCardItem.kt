package com.welvavo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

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
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma")
        var dirty = changed
        // Mark scope and index as changed unless the caller already knows their state.
        if (changed and 0xe == 0) {
            // 4 if scope differs from the last composition, 2 if it is the same.
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if (changed and 0x70 == 0) {
            // 32 if index differs from the last composition, 16 if it is the same.
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The row is skipped only when the masked flags are exactly 146 (2 + 16 + 128) and the
        // composer allows skipping. Any other pattern redraws it.
        if (dirty and 0x2db == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321, dirty, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)",
                )
            }
            val trip = items[index]
            // This start must stay paired with the end call after TripCard, or the group structure
            // breaks.
            composer.startReplaceableGroup(1509320897)
            // A trip with no logged dives gets a count of 0. The count is redone on each
            // recomposition of the row.
            val tripDiveCount = allDives.value.count { it.tripId == trip.id }
            // New action objects are built on each pass, each bound to this row's trip.
            TripCard(
                trip,
                tripDiveCount,
                isSelectMode.value,
                selectedTripIds.value.contains(trip.id),
                EditTripAction(trip, editingTrip),
                DeleteTripAction(trip, showDeleteConfirm),
                SelectTripAction(onTripSelected, trip),
                ToggleTripSelection(trip, selectedTripIds),
                composer,
                DiveTrip.`$stable`,
            )
            composer.endReplaceableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
