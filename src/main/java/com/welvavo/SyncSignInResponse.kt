package com.welvavo

import retrofit2.Response

/**
 * Logs [user] in against the sync server with [password] and returns the raw server response.
 */
internal suspend fun syncSignInResponse(
    api: SyncApiService,
    user: User,
    password: String
): Response<LoginResponse> = api.login(
    LoginRequest(email = user.email, password = password)
)
