/*
 * Text-change callback for the cloud-account password field: stores the typed text in password and
 * clears errorMsg to null.
 */
package com.welvavo

internal class CreateCloudAccountPasswordChangeHandler(
    private val password: androidx.compose.runtime.MutableState<String>,
    private val errorMsg: androidx.compose.runtime.MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setCloudAccountPassword(password, it)
        setCloudAccountError(errorMsg, null)
    }
}
