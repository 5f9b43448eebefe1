/*
 * Text-change callback for the current-password field: stores the typed text in current, then sets
 * errorMsg to null so an earlier error disappears.
 */
package com.welvavo

internal class ChangePasswordCurrentChangeHandler(
    private val current: androidx.compose.runtime.MutableState<String>,
    private val errorMsg: androidx.compose.runtime.MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setCurrentPassword(current, it)
        setChangePasswordError(errorMsg, null)
    }
}
