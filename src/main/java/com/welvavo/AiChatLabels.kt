package com.welvavo

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Button labels of the AI screen's clear-chat and delete-message confirmations. */
@Composable
internal fun ClearChatLabel() = Text("Clear")

@Composable
internal fun CancelClearChatLabel() = Text("Cancel")

@Composable
internal fun DeleteMessageLabel() = Text("Delete")

@Composable
internal fun CancelDeleteLabel() = Text("Cancel")
