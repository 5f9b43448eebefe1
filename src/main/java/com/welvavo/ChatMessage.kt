/*
 * One chat entry from user or assistant, given a random UUID id unless one is passed.
 */
package com.welvavo

import java.util.UUID

data class ChatMessage(
    val role: Role,
    val text: String,
    val isStreaming: Boolean = false,
    val id: String = UUID.randomUUID().toString()
) {
    enum class Role { User, Assistant }
}
