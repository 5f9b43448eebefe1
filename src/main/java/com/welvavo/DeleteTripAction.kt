/*
 * Stores this trip as the one awaiting delete confirmation, replacing any earlier one.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

class DeleteTripAction(
    private val trip: DiveTrip,
    private val showDeleteConfirm: MutableState<DiveTrip?>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirm.value = trip
    }
}
