package com.welvavo

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal fun setCloudAccountPassword(password: MutableState<String>, value: String) { password.value = value }
internal fun isCloudAccountPasswordShown(showPass: MutableState<Boolean>): Boolean = showPass.value
internal fun setCloudAccountPasswordShown(showPass: MutableState<Boolean>, value: Boolean) { showPass.value = value }
internal fun setCloudAccountError(errorMsg: MutableState<String?>, value: String?) { errorMsg.value = value }
internal fun isCloudAccountLoading(isLoading: MutableState<Boolean>): Boolean = isLoading.value

/** Runs [onConfirm] with the typed password and waits for its answer: null closes the dialog, else shows the message. */
internal suspend fun createCloudAccountDialogConfirm(
    onConfirm: (String, (String?) -> Unit) -> Unit,
    errorMsg: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    password: MutableState<String>,
    onDismiss: () -> Unit,
) {
    isLoading.value = true
    val error = suspendCoroutine<String?> { cont -> onConfirm(password.value) { cont.resume(it) } }
    isLoading.value = false
    if (error == null) onDismiss() else errorMsg.value = error
}

@Composable
internal fun CreateCloudAccountDialog(
    email: String,
    onConfirm: (String, (String?) -> Unit) -> Unit,
    onDismiss: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val password = remember { mutableStateOf("") }
    val showPass = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Create cloud account") },
        text = {
            Column {
                Text("Creates an account on the sync server with this email and your account password, then syncs.")
                OutlinedTextField(email, NoOpStringCallback, readOnly = true, label = { Text("Email") }, modifier = Modifier.fillMaxWidth())
                AccountPasswordField("Password", password.value, CreateCloudAccountPasswordChangeHandler(password, errorMsg), showPass, TogglePasswordVisibility(showPass))
                errorMsg.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(
                onClick = CreateCloudAccountLaunch(scope, onConfirm, errorMsg, isLoading, password, onDismiss),
                enabled = !isLoading.value,
            ) { CreateCloudAccountButtonContent(isLoading) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
