/*
 * Confirms a pending deletion by clearing the pending target and the selection, then asking the
 * view model to delete the captured item.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class DeleteSiteAction(
    private val viewModel: DiveSitesViewModel,
    private val deleteTarget: MutableState<DiveSiteListItem?>,
    private val selected: MutableState<DiveSiteListItem?>
) : Function0<Unit> {
    override fun invoke() {
        // A second call finds the target already cleared and does nothing.
        val item = deleteTarget.value ?: return
        deleteTarget.value = null
        selected.value = null
        viewModel.deleteSite(item)
    }
}
