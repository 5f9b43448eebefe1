package com.welvavo

import androidx.compose.runtime.MutableState

/** Updates the chat input bar text state. */
internal class ChatInputTextUpdater(
    private val text: MutableState<String>
) : (String) -> Unit {
    override fun invoke(newText: String) {
        // Stores every edit unfiltered, blank text included; the send handlers reject blanks.
        text.value = newText
    }
}
