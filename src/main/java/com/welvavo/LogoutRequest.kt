/*
 * Logout request body whose only field is the refresh token.
 */
package com.welvavo

data class LogoutRequest(
    val refreshToken: String
)
