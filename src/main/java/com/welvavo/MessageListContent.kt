/*
 * Fills a lazy list from chat state: an empty-state item when there are no messages, then one
 * MessageBubble per message. Each bubble's MessageDeleteRequest stores its message in
 * showDeleteMessageConfirm, which the confirm and cancel buttons later read and reset.
 */
package com.welvavo

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

internal class MessageListContent(
    private val messages: State<List<ChatMessage>>,
    private val isSpecific: State<Boolean>,
    private val contextDives: State<List<DiveLog>>,
    private val showDeleteMessageConfirm: MutableState<ChatMessage?>
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // The list then adds zero message items, so only the empty-state item shows.
        if (messages.value.isEmpty()) {
            scope.item {
                with(EmptyStateItem(isSpecific, contextDives)) { Content() }
            }
        }

        val messageList = messages.value
        scope.items(
            count = messageList.size,
            key = { index -> ChatMessageIdSelector(messageList[index])!! }
        ) { index ->
            val message = messageList[index]
            // Keyed on message so the callback is rebuilt only when that row's message changes.
            val onDeleteMsg = remember(message) {
                MessageDeleteRequest(message, showDeleteMessageConfirm)
            }

            MessageBubble(
                message = message,
                onDeleteRequested = onDeleteMsg
            )
        }
    }
}

@Suppress("KotlinConstantConditions")
internal class MessageDeleteRequest(
    private val message: ChatMessage,
    private val showDeleteMessageConfirm: MutableState<ChatMessage?>
) : () -> Unit {
    override fun invoke() {
        showDeleteMessageConfirm.value = message
    }
}
