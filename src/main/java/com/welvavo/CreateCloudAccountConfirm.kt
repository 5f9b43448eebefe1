/*
 * Suspending wrapper that passes the confirm callback, error, loading and password states, and
 * dismiss callback unchanged to createCloudAccountDialogConfirm.
 */
package com.welvavo

internal suspend fun createCloudAccountConfirm(
    onConfirm: (String, (String?) -> Unit) -> Unit,
    errorMsg: androidx.compose.runtime.MutableState<String?>,
    isLoading: androidx.compose.runtime.MutableState<Boolean>,
    password: androidx.compose.runtime.MutableState<String>,
    onDismiss: () -> Unit,
) { createCloudAccountDialogConfirm(onConfirm, errorMsg, isLoading, password, onDismiss) }
