/*
 * Handles a tap on the plain search button: it either toggles the search bar or switches out of AI
 * search.
 */
package com.welvavo

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager

class SearchToggleAction(
    private val viewModel: MyDivesViewModel,
    private val focusManager: FocusManager,
    private val isAiSearchMode: State<Boolean>,
    private val searchVisible: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // From AI mode, the tap switches modes instead of closing the bar. AI is turned off and
        // the bar stays open for plain search.
        if (isAiSearchMode.value) {
            viewModel.setAiSearchMode(false)
            searchVisible.value = true
        } else {
            searchVisible.value = !searchVisible.value
            // Only closing clears the query through the view model and drops focus; opening the
            // bar keeps whatever query was set before.
            if (!searchVisible.value) {
                viewModel.setSearchQuery("")
                focusManager.clearFocus()
            }
        }
    }
}
