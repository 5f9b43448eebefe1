/*
 * Sends a login request built from the user's email and the supplied password.
 */
package com.welvavo

import retrofit2.Response

internal suspend fun requestLogin(api: SyncApiService, user: User, password: String): Response<LoginResponse> {
    val request = LoginRequest(
        email = user.email,
        password = password
    )
    return api.login(request)
}
