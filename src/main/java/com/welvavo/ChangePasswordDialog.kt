/*
 * Collects the current, new and confirmation passwords in a dialog and submits the change from a
 * coroutine. The small accessors each read or set one MutableState, so handlers defined elsewhere
 * can work on the dialog's remembered state. changePasswordDialogSave first checks that the new
 * and confirmation fields match, then sets the loading flag around the request, then either
 * dismisses on success or shows the returned message. The new and confirmation fields share one
 * visibility flag.
 */
package com.welvavo

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun currentPasswordText(current: MutableState<String>): String = current.value
internal fun setCurrentPassword(current: MutableState<String>, value: String) { current.value = value }
internal fun newPasswordText(newPass: MutableState<String>): String = newPass.value
internal fun setNewPassword(newPass: MutableState<String>, value: String) { newPass.value = value }
internal fun setConfirmPassword(confirm: MutableState<String>, value: String) { confirm.value = value }
internal fun isCurrentPasswordShown(showCurrent: MutableState<Boolean>): Boolean = showCurrent.value
internal fun setCurrentPasswordShown(showCurrent: MutableState<Boolean>, value: Boolean) { showCurrent.value = value }
internal fun isNewPasswordShown(showNew: MutableState<Boolean>): Boolean = showNew.value
internal fun setNewPasswordShown(showNew: MutableState<Boolean>, value: Boolean) { showNew.value = value }
internal fun setChangePasswordError(errorMsg: MutableState<String?>, value: String?) { errorMsg.value = value }
internal fun isChangePasswordLoading(isLoading: MutableState<Boolean>): Boolean = isLoading.value

internal fun changePasswordDialogSave(
    user: User,
    scope: CoroutineScope,
    newPass: MutableState<String>,
    confirm: MutableState<String>,
    errorMsg: MutableState<String?>,
    onDismiss: () -> Unit,
    isLoading: MutableState<Boolean>,
    current: MutableState<String>,
) {
    // A mismatch stops here before any request is made, and the current password is not checked
    // locally.
    if (newPass.value != confirm.value) {
        errorMsg.value = "New passwords do not match"
        return
    }
    scope.launch {
        // While the flag is set the Save button is disabled, so a second tap cannot start another
        // request.
        isLoading.value = true
        val result = changePasswordRequest(user, current, newPass)
        // The flag is reset before branching, so the button is enabled again after both success
        // and error.
        isLoading.value = false
        when (result) {
            is AuthResult.Success -> onDismiss()
            is AuthResult.Error -> errorMsg.value = result.message
        }
    }
}

@Composable
internal fun AccountPasswordField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    visible: MutableState<Boolean>,
    onToggle: () -> Unit,
) {
    // The visible state switches between plain and masked text, and the trailing icon is drawn
    // from the same state.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (visible.value) VisualTransformation.None else PasswordVisualTransformation(),
        trailingIcon = { IconButton(onClick = onToggle) { PasswordVisibilityIcon(visible)() } },
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
internal fun ChangePasswordDialog(user: User, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    // All fields start empty and hidden and are kept by remember while the dialog stays in
    // composition.
    val current = remember { mutableStateOf("") }
    val newPass = remember { mutableStateOf("") }
    val confirm = remember { mutableStateOf("") }
    val showCurrent = remember { mutableStateOf(false) }
    val showNew = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Change password") },
        text = {
            Column {
                AccountPasswordField("Current password", current.value, ChangePasswordCurrentChangeHandler(current, errorMsg), showCurrent, ToggleCurrentVisibility(showCurrent))
                AccountPasswordField("New password", newPass.value, ChangePasswordNewChangeHandler(newPass, errorMsg), showNew, ToggleNewVisibility(showNew))
                // The confirmation field uses the same showNew state as the new-password field, so
                // revealing either one reveals both.
                AccountPasswordField("Confirm new password", confirm.value, ChangePasswordConfirmChangeHandler(confirm, errorMsg), showNew, ToggleNewVisibilityAlt(showNew))
                errorMsg.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(
                onClick = ChangePasswordSaveAction(user, scope, newPass, confirm, errorMsg, onDismiss, isLoading, current),
                enabled = !isLoading.value,
            ) { ChangePasswordSaveButtonContent(isLoading) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
