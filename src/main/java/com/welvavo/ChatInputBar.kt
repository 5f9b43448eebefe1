/*
 * Shows a chat message field with a Send button, which is swapped for Stop while a reply is
 * generating. The text lives in local remembered state. The keyboard's Send action and the Send
 * button both receive that state together with the focus manager, the keyboard controller and
 * onSend, so both paths submit the same text.
 */
package com.welvavo

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

/** Message field with Send, or Stop while a reply is streaming. */
@Composable
internal fun ChatInputBar(isGenerating: Boolean, onSend: (String) -> Unit, onStop: () -> Unit) {
    val text = remember { mutableStateOf("") }
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            value = text.value,
            onValueChange = remember { ChatInputTextUpdater(text) },
            placeholder = { Text("Ask about your dives…") },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
            keyboardActions = KeyboardActions(onSend = ChatInputKeyboardAction(isGenerating, focusManager, keyboardController, onSend, text)),
            maxLines = 4,
            modifier = Modifier.weight(1f),
        )
        if (isGenerating) {
            IconButton(onClick = onStop) { Icon(Icons.Filled.Stop, contentDescription = "Stop") }
        } else {
            // Send is disabled while the text is empty or only whitespace.
            IconButton(onClick = ChatInputSendClick(focusManager, keyboardController, onSend, text), enabled = text.value.isNotBlank()) {
                Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send")
            }
        }
    }
}
