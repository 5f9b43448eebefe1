/*
 * Confirms a pending rename by clearing the target state, then passing the held site's id and the
 * current text to the view model.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ConfirmRenameSite(
    private val viewModel: MyDivesViewModel,
    private val renamingSite: MutableState<DiveSite?>,
    private val renameText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val s = renamingSite.value
        // The site is read first so its id survives the reset.
        renamingSite.value = null
        if (s != null) viewModel.renameWishlistSite(s.id, renameText.value)
    }
}
