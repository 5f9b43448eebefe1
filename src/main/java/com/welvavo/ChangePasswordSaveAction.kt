/*
 * Save callback for the change-password dialog: it captures the user, scope, field states and
 * dismiss callback so a no-argument action can hand them to changePasswordDialogSave.
 */
package com.welvavo

internal class ChangePasswordSaveAction(
    private val user: User,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val newPass: androidx.compose.runtime.MutableState<String>,
    private val confirm: androidx.compose.runtime.MutableState<String>,
    private val errorMsg: androidx.compose.runtime.MutableState<String?>,
    private val onDismiss: () -> Unit,
    private val isLoading: androidx.compose.runtime.MutableState<Boolean>,
    private val current: androidx.compose.runtime.MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // newPass, confirm and current are all MutableState<String>, so a swapped argument here
        // would still compile.
        changePasswordDialogSave(user, scope, newPass, confirm, errorMsg, onDismiss, isLoading, current)
    }
}
