/*
 * Notifies the view model when the name field gains focus; losing focus does nothing.
 */
package com.welvavo

import androidx.compose.ui.focus.FocusState

private fun nameFocusChanged(viewModel: AddDiveSiteViewModel): (FocusState) -> Unit = { focus ->
    if (focus.isFocused) {
        viewModel.onNameFocusGained()
    }
}
