package com.welvavo

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/** One chat message; a long press opens Copy / Delete. */
@Composable
internal fun MessageBubble(message: ChatMessage, onDeleteRequested: () -> Unit) {
    val context = LocalContext.current
    val showMenu = remember { mutableStateOf(false) }
    val isUser = message.role == ChatMessage.Role.User
    Box(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        contentAlignment = if (isUser) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        Box {
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = if (isUser) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
                modifier = Modifier.widthIn(max = 320.dp)
                    .combinedClickable(onClick = MessageBubbleEmptyAction, onLongClick = { showMenu.value = true }),
            ) {
                Text(
                    text = if (message.isStreaming && message.text.isEmpty()) "…" else message.text,
                    modifier = Modifier.padding(12.dp),
                )
            }
            DropdownMenu(expanded = showMenu.value, onDismissRequest = { showMenu.value = false }) {
                DropdownMenuItem(text = { Text("Copy") }, onClick = CopyMessageAction(context, message, showMenu))
                DropdownMenuItem(text = { Text("Delete") }, onClick = DeleteMessageAction(onDeleteRequested, showMenu))
            }
        }
    }
}
