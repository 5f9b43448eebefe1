/*
 * Holds the email, password and display name for registering an account; none may be null.
 */
package com.welvavo

data class RegisterRequest(
    val email: String,
    val password: String,
    val displayName: String,
)
