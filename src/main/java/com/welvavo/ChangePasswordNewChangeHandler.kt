/*
 * Text-change callback for the new-password field: stores the typed text in newPass and resets
 * errorMsg to null on every keystroke.
 */
package com.welvavo

internal class ChangePasswordNewChangeHandler(
    private val newPass: androidx.compose.runtime.MutableState<String>,
    private val errorMsg: androidx.compose.runtime.MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setNewPassword(newPass, it)
        setChangePasswordError(errorMsg, null)
    }
}
