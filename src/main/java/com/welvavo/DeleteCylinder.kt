/*
 * Callable that asks the SettingsViewModel to delete the given cylinder by its id, then clears the
 * delete visibility state.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class DeleteCylinder(
    private val viewModel: SettingsViewModel,
    private val cylinder: Cylinder,
    private val showDeleteState: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        viewModel.deleteCylinder(cylinder.id)
        showDeleteState.value = false
    }
}
