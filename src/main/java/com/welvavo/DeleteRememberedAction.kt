/*
 * A callable that deletes the target remembered dive computer by its key, then resets the confirm
 * target to null.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class DeleteRememberedAction(
    private val diveComputerViewModel: DiveComputerViewModel,
    private val target: RememberedDiveComputer,
    private val deleteConfirmTarget: MutableState<RememberedDiveComputer?>,
) : () -> Unit {
    override fun invoke() {
        diveComputerViewModel.deleteRememberedComputer(target.key)
        deleteConfirmTarget.value = null
    }
}
