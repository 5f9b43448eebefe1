/*
 * Carries the single refresh token sent to request a new access token.
 */
package com.welvavo

data class RefreshRequest(
    val refreshToken: String,
)
