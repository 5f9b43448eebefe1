/*
 * Text-change callback for the confirm-password field: stores the typed text in confirm, then
 * clears any shown change-password error.
 */
package com.welvavo

internal class ChangePasswordConfirmChangeHandler(
    private val confirm: androidx.compose.runtime.MutableState<String>,
    private val errorMsg: androidx.compose.runtime.MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setConfirmPassword(confirm, it)
        setChangePasswordError(errorMsg, null)
    }
}
