/*
 * Invoking it sets the shared change-password flag to true each time.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ShowChangePasswordAction(
    private val showChangePassword: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showChangePassword.value = true
    }
}
