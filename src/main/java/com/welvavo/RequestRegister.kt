package com.welvavo

import retrofit2.Response

internal suspend fun requestRegister(api: SyncApiService, user: User, password: String, name: String): Response<RegisterResponse> {
    // Email comes from user, and the name passes through unchanged as displayName.
    val request = RegisterRequest(
        email = user.email,
        password = password,
        displayName = name
    )
    return api.register(request)
}
