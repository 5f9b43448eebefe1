/*
 * Click handler that flips AI search mode, sending the new value to the view model and to the
 * search bar's visibility flag.
 */
package com.welvavo

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager

class AiSearchToggleAction(
    private val viewModel: MyDivesViewModel,
    private val focusManager: FocusManager,
    private val isAiSearchMode: State<Boolean>,
    private val searchVisible: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        val isAi = !isAiSearchMode.value
        viewModel.setAiSearchMode(isAi)
        searchVisible.value = isAi
        // Focus is cleared only when leaving AI mode, because that same step hides the search bar.
        if (!isAi) {
            focusManager.clearFocus()
        }
    }
}
