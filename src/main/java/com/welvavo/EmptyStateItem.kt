/*
 * Renders the empty-state hint as a lazy list item, reading both states during composition so
 * changes to them recompose it.
 */
package com.welvavo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class EmptyStateItem(
    private val isSpecific: State<Boolean>,
    private val contextDives: State<List<DiveLog>>,
) {
    @Composable
    fun LazyItemScope.Content() {
        EmptyStateHint(
            isSpecific.value,
            contextDives.value.size
        )
    }
}
