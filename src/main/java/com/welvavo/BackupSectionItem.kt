/*
 * Builds a lazy-list item for the Backup card that reads backup and restore progress and sends
 * actions outward. Export only raises the password dialog flag, and restore opens a file picker
 * for any MIME type. Confirm and dismiss work on the pending URI and password held in caller-owned
 * state.
 */
package com.welvavo

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

fun backupSectionItem(
    backupExpanded: MutableState<Boolean>,
    backupState: State<SettingsViewModel.BackupState>,
    restoreState: State<SettingsViewModel.RestoreState>,
    showExportPasswordDialog: MutableState<Boolean>,
    pickBackupLauncher: ManagedActivityResultLauncher<String, Uri?>,
    pendingRestoreUri: MutableState<Uri?>,
    viewModel: SettingsViewModel,
    pendingRestorePassword: MutableState<String>,
): @Composable LazyItemScope.() -> Unit = {
    val expanded = backupExpanded.value
    val onToggle = { backupExpanded.value = !backupExpanded.value }
    SettingsSectionCard(
        title = "Backup",
        summary = "Export all dives, photos, and profile data",
        expanded = expanded,
        onToggle = onToggle,
    ) {
        // These are read inside the content, so a change in either state updates the card's body.
        val currentBackupState = backupState.value
        val currentRestoreState = restoreState.value
        // Dismiss clears the view model's restore state and the pending URI and password. A later
        // confirm then does nothing until a new file is picked.
        BackupSectionContent(
            backupState = currentBackupState,
            restoreState = currentRestoreState,
            onExport = { showExportPasswordDialog.value = true },
            onRestore = { pickBackupLauncher.launch("*/*") },
            onRestoreConfirm = {
                // Restore only once a backup file has been picked
                pendingRestoreUri.value?.let { uri ->
                    viewModel.confirmRestore(uri, pendingRestorePassword.value)
                }
            },
            onRestoreDismiss = {
                viewModel.resetRestoreState()
                pendingRestoreUri.value = null
                pendingRestorePassword.value = ""
            },
        )
    }
}
