/*
 * Zero-argument callback that confirms login for the offer state's user.
 */
package com.welvavo

internal class ConfirmLoginAction(
    private val vm: LoginViewModel,
    private val offerState: LoginUiState.OfferCloudAccount
) : () -> Unit {
    override fun invoke() {
        vm.confirmLogin(offerState.user)
    }
}
