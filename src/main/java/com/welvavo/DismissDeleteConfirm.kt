/*
 * Sets the pending delete trip to null without calling the view model.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

class DismissDeleteConfirm(
    private val showDeleteConfirm: MutableState<DiveTrip?>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirm.value = null
    }
}
