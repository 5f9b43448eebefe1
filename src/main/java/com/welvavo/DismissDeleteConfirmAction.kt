/*
 * Reusable click action that closes the delete confirmation by nulling its state.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class DismissDeleteConfirmAction(
    private val showDeleteConfirm: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirm.value = null
    }
}
