/*
 * Login request body of credentials, where the device id defaults to null when omitted.
 */
package com.welvavo

data class LoginRequest(
    val email: String,
    val password: String,
    val deviceId: String? = null
)
