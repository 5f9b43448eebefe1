/*
 * Runs as the chat input's keyboard action: when sending is allowed, it drops focus, hides the
 * keyboard, passes the trimmed text to onSend and then empties the shared text state.
 */
package com.welvavo

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

/** Handles the keyboard send/done action on the chat input field. */
internal class ChatInputKeyboardAction(
    private val isGenerating: Boolean,
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?,
    private val onSend: (String) -> Unit,
    private val text: MutableState<String>
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        // Whitespace-only text or a generation in progress leaves the field and focus as they are.
        if (!text.value.isBlank() && !isGenerating) {
            focusManager.clearFocus()
            keyboardController?.hide()
            onSend(text.value.trim())
            text.value = ""
        }
    }
}
