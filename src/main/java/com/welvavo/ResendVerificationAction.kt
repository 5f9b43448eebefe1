/*
 * Callback that resends verification to the email captured in the not-verified state it was built
 * with.
 */
package com.welvavo

internal class ResendVerificationAction(
    private val vm: LoginViewModel,
    private val emailNotVerifiedState: LoginUiState.EmailNotVerified
) : () -> Unit {
    override fun invoke() {
        vm.resendVerification(emailNotVerifiedState.email)
    }
}
