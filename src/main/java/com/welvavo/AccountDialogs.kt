package com.welvavo

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation

/** The account section's dialogs, each shown while its flag is raised. */
@Composable
internal fun AccountDialogs(
    viewModel: SettingsViewModel,
    user: User?,
    users: List<User>,
    showEditProfile: MutableState<Boolean>,
    showChangePassword: MutableState<Boolean>,
    showSwitchAccount: MutableState<Boolean>,
    showAddAccountConfirm: MutableState<Boolean>,
    showDeleteAccount: MutableState<Boolean>,
    showCreateCloudAccount: MutableState<Boolean>,
) {
    if (showEditProfile.value && user != null) {
        EditProfileDialog(user) { showEditProfile.value = false }
    }
    if (showChangePassword.value && user != null) {
        ChangePasswordDialog(user) { showChangePassword.value = false }
    }
    if (showSwitchAccount.value) {
        SwitchAccountDialog(users.filter { it.id != user?.id }) { showSwitchAccount.value = false }
    }
    if (showAddAccountConfirm.value) {
        AlertDialog(
            onDismissRequest = SettingsScreenDismissAddAccountAction(showAddAccountConfirm),
            title = { Text("Add account") },
            text = { Text("You will be signed out so you can sign in with or create another account.") },
            confirmButton = { TextButton(onClick = SettingsScreenLogoutAction(showAddAccountConfirm)) { Text("Sign out") } },
            dismissButton = { TextButton(onClick = SettingsScreenDismissAddAccountAction(showAddAccountConfirm)) { Text("Cancel") } },
        )
    }
    if (showDeleteAccount.value) {
        DeleteAccountDialog(viewModel) { showDeleteAccount.value = false }
    }
    if (showCreateCloudAccount.value && user != null) {
        CreateCloudAccountDialog(
            user.email,
            onConfirm = { password, done -> viewModel.createCloudAccount(password) { done(it.ifEmpty { null }) } },
            onDismiss = { showCreateCloudAccount.value = false },
        )
    }
}

@Composable
private fun EditProfileDialog(user: User, onDismiss: () -> Unit) {
    val displayName = remember { mutableStateOf(user.displayName ?: "") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Edit profile") },
        text = {
            Column {
                Text(user.email)
                OutlinedTextField(displayName.value, { displayName.value = it }, label = { Text("Display name") },
                    singleLine = true, modifier = Modifier.fillMaxWidth())
            }
        },
        confirmButton = {
            TextButton(onClick = {
                UserSession.updateUser(user.copy(displayName = displayName.value.trim().ifBlank { null }))
                onDismiss()
            }) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

@Composable
private fun SwitchAccountDialog(others: List<User>, onDismiss: () -> Unit) {
    val selected = remember { mutableStateOf(others.firstOrNull()) }
    val password = remember { mutableStateOf("") }
    val showPassword = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Switch account") },
        text = {
            Column {
                others.forEach { other ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = selected.value?.id == other.id, onClick = { selected.value = other; errorMsg.value = null })
                        Text(other.displayName ?: other.email)
                    }
                }
                OutlinedTextField(
                    password.value, { password.value = it; errorMsg.value = null }, label = { Text("Password") }, singleLine = true,
                    visualTransformation = if (showPassword.value) VisualTransformation.None else PasswordVisualTransformation(),
                    trailingIcon = { PasswordVisibilityButton(showPassword)() }, modifier = Modifier.fillMaxWidth(),
                )
                errorMsg.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                val target = selected.value ?: return@TextButton
                when (val result = UserSession.switchUser(target.email, password.value)) {
                    is AuthResult.Success -> onDismiss()
                    is AuthResult.Error -> errorMsg.value = result.message
                }
            }) { Text("Switch") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

@Composable
private fun DeleteAccountDialog(viewModel: SettingsViewModel, onClose: () -> Unit) {
    val cancel = { viewModel.resetDeleteAccountState(); onClose() }
    when (val state = viewModel.deleteAccountState.collectAsState().value) {
        DeleteAccountState.Idle -> AlertDialog(
            onDismissRequest = onClose,
            title = { Text("Delete account?") },
            text = { Text("This removes the account and all its data from this device.") },
            confirmButton = { TextButton(onClick = { viewModel.startDeleteAccount() }) { Text("Delete") } },
            dismissButton = { TextButton(onClick = onClose) { Text("Cancel") } },
        )
        DeleteAccountState.Checking, DeleteAccountState.Deleting -> AlertDialog(
            onDismissRequest = DeleteAccountDialogEmptyAction,
            title = { Text(if (state == DeleteAccountState.Checking) "Checking server…" else "Deleting account…") },
            text = { CircularProgressIndicator() },
            confirmButton = {},
        )
        is DeleteAccountState.PromptServerDelete -> AlertDialog(
            onDismissRequest = cancel,
            title = { Text("Delete cloud account too?") },
            text = { Text("${state.serverEmail} also has an account on the sync server. Delete it there as well, or only on this device?") },
            confirmButton = { TextButton(onClick = { viewModel.confirmDeleteAccount(true) }) { Text("Delete everywhere") } },
            dismissButton = { TextButton(onClick = { viewModel.confirmDeleteAccount(false) }) { Text("This device only") } },
        )
        is DeleteAccountState.PromptLocalOnly -> AlertDialog(
            onDismissRequest = cancel,
            title = { Text("Server not reachable") },
            text = { Text("The cloud account ${state.serverEmail} can't be deleted now and will stay on the server. Delete on this device only?") },
            confirmButton = { TextButton(onClick = { viewModel.confirmDeleteAccount(false) }) { Text("Delete on this device") } },
            dismissButton = { TextButton(onClick = cancel) { Text("Cancel") } },
        )
        DeleteAccountState.Done -> LaunchedEffect(Unit) { cancel() }
    }
}
