/*
 * Animates to the last message, skipping empty lists where lastIndex would be -1.
 */
package com.welvavo

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State

internal suspend fun LazyListState.scrollToLastMessage(messages: State<List<ChatMessage>>) {
    if (messages.value.isNotEmpty()) animateScrollToItem(messages.value.lastIndex)
}
