/*
 * Callback that hands the whole offer state, with its email and password, to account creation.
 */
package com.welvavo

internal class CreateCloudAccountAction(
    private val vm: LoginViewModel,
    private val offerState: LoginUiState.OfferCloudAccount
) : () -> Unit {
    override fun invoke() {
        vm.createCloudAccountFromOffer(offerState)
    }
}
