/*
 * Immutable user record with a password hash; email defaults to unverified.
 */
package com.welvavo

data class User(
    val id: String,
    val email: String,
    val passwordHash: String,
    val displayName: String? = null,
    val emailVerified: Boolean = false
)
