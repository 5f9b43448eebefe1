package com.welvavo

import androidx.compose.ui.focus.FocusState

/**
 * Tells the view model when the name field gains focus; losing focus does nothing.
 */
internal class AddDiveSiteFocusChanged(
    private val viewModel: AddDiveSiteViewModel,
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        if (focusState.isFocused) viewModel.onNameFocusGained()
    }
}
