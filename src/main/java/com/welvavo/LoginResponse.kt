/*
 * Login result holding the access and refresh tokens plus the remote user.
 */
package com.welvavo

data class LoginResponse(
    val accessToken: String,
    val refreshToken: String,
    val user: RemoteUserDto
)
