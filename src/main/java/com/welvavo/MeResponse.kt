/*
 * Account profile response, where emailVerified defaults to false when constructed without it.
 */
package com.welvavo

data class MeResponse(
    val id: String,
    val email: String,
    val displayName: String?,
    val emailVerified: Boolean = false
)
