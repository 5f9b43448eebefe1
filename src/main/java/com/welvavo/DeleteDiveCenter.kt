/*
 * Callable that asks the SettingsViewModel to delete the given dive center by id, then clears the
 * delete visibility state.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class DeleteDiveCenter(
    private val viewModel: SettingsViewModel,
    private val center: DiveCenter,
    private val showDeleteState: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        viewModel.deleteDiveCenter(center.id)
        showDeleteState.value = false
    }
}
