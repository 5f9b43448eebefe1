/*
 * Trailing content for the AI search field: a small spinner while a search is loading, otherwise a
 * clear button once the query holds text. Both states are read during composition, so a change to
 * either one redraws this slot.
 */
package com.welvavo

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class AiSearchTrailingIcon(
    private val aiSearchState: State<AiSearchState>,
    private val aiQuery: MutableState<String>,
    private val viewModel: MyDivesViewModel
) {
    @Composable
    operator fun invoke() {
        if (aiSearchState.value is AiSearchState.Loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp
            )
        } else {
            // A blank or whitespace-only query shows no button, leaving the slot empty.
            if (aiQuery.value.isNotBlank()) {
                IconButton(onClick = AiSearchClear(viewModel, aiQuery)) {
                    AiSearchClearIcon()
                }
            }
        }
    }
}
