/*
 * Holds one user record; display name and avatar URL may be null.
 */
package com.welvavo

data class RemoteUserDto(
    val id: String,
    val email: String,
    val displayName: String?,
    val avatarUrl: String?,
    val emailVerified: Boolean = false
)
