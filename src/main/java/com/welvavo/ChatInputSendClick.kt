/*
 * Runs on the send button click with the same steps as the keyboard action, but it does not check
 * whether a generation is running.
 */
package com.welvavo

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

/** Handles the send button click. */
internal class ChatInputSendClick(
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?,
    private val onSend: (String) -> Unit,
    private val text: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        if (!text.value.isBlank()) {
            focusManager.clearFocus()
            keyboardController?.hide()
            // For example, "  hi " is sent as "hi", and the field is cleared only after onSend
            // returns.
            onSend(text.value.trim())
            text.value = ""
        }
    }
}
