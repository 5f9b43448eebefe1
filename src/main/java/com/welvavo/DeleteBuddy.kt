/*
 * Callable that asks the SettingsViewModel to delete the given buddy by id, then clears the delete
 * visibility state.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class DeleteBuddy(
    private val viewModel: SettingsViewModel,
    private val buddy: Buddy,
    private val showDeleteState: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        viewModel.deleteBuddy(buddy.id)
        showDeleteState.value = false
    }
}
