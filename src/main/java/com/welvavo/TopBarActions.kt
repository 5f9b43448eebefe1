/*
 * Builds the top-bar action buttons from states the caller passes in. Each button only sets a
 * MutableState flag to true, and the caller observes those flags to show dialogs or panels. Which
 * buttons appear depends on state read during composition, so they come and go as the messages or
 * the model status change.
 */
package com.welvavo

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * Holds shared states by reference, so writes made here are seen by whatever composable owns them.
 */
internal class TopBarActions(
    private val notificationViewModel: NotificationViewModel,
    private val messages: State<List<ChatMessage>>,
    private val showClearChatConfirm: MutableState<Boolean>,
    private val showNotifications: MutableState<Boolean>,
    private val modelStatus: State<ModelStatus>,
    private val showActionsMenu: MutableState<Boolean>,
    private val viewModel: AiViewModel,
    private val showChangeModelDialog: MutableState<Boolean>,
    private val showApiKeyEditor: MutableState<Boolean>,
) {
    @Composable
    fun RowScope.Content() {
        // Clear Chat
        if (messages.value.isNotEmpty()) {
            // Shown only while at least one message exists.
            IconButton(
                onClick = { showClearChatConfirm.value = true },
                content = { Icon(Icons.Default.Delete, contentDescription = "Clear Chat") }
            )
        }
        // Notifications
        NotificationBadgeIconButton(
            notificationViewModel = notificationViewModel,
            onClick = { showNotifications.value = true }
        )
        // Dropdown menu button
        if (modelStatus.value == ModelStatus.Ready) {
            // The Box anchors the dropdown to the options button, so the menu opens at that
            // position.
            Box {
                IconButton(
                    onClick = { showActionsMenu.value = true },
                    content = {
                        Icon(
                            Icons.Default.MoreVert,
                            contentDescription = "More options"
                        )
                    }
                )
                // Expansion follows showActionsMenu, which a dismiss resets to false; the same
                // state goes to AgentMenuContent along with the dialog flags.
                DropdownMenu(
                    expanded = showActionsMenu.value,
                    onDismissRequest = { showActionsMenu.value = false }
                ) { AgentMenuContent(viewModel, showActionsMenu, showChangeModelDialog, showApiKeyEditor)(this) }
            }
        }
    }
}
