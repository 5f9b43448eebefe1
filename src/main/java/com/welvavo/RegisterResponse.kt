/*
 * Describes a registered account by its id, email and display name, all non-null.
 */
package com.welvavo

data class RegisterResponse(
    val id: String,
    val email: String,
    val displayName: String,
)
