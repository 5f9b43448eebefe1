/*
 * Returns a chat message's id when invoked as a function.
 */
package com.welvavo

internal object ChatMessageIdSelector : (ChatMessage) -> Any? {
    override fun invoke(it: ChatMessage): Any? = it.id
}
