package com.welvavo

/**
 * Asks the server to send the verification email again to this address.
 */
data class ResendVerificationRequest(
    val email: String
)
