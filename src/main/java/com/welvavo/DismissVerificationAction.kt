/*
 * Zero-argument callback whose only job is to ask the view model to dismiss verification.
 */
package com.welvavo

internal class DismissVerificationAction(
    private val vm: LoginViewModel
) : () -> Unit {
    override fun invoke() {
        vm.dismissVerification()
    }
}
