package com.welvavo

/**
 * A closed set of login states, so a when over LoginUiState can be exhaustive without an else
 * branch.
 */
sealed class LoginUiState {
    object Idle : LoginUiState()
    object Loading : LoginUiState()

    /** User doesn't have a cloud account yet — offer to create one. */
    data class OfferCloudAccount(
        val user: User,
        val email: String,
        val password: String
    ) : LoginUiState()

    /** The account's email address has not been verified yet. */
    data class EmailNotVerified(val email: String) : LoginUiState()

    /** Verification email was sent. */
    data class VerificationSent(val email: String) : LoginUiState()
    data class Error(val message: String) : LoginUiState()
}
