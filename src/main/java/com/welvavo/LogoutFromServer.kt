package com.welvavo

/**
 * Best-effort server-side invalidation of [refreshToken]. Any failure (offline, network error)
 * is swallowed so it cannot affect sign-out.
 */
suspend fun SettingsViewModel.logoutFromServer(baseUrl: String, refreshToken: String) {
    runCatching {
        // A null SyncPreferences instance throws here and is swallowed like any network failure.
        val api = ApiClient.getService(baseUrl, tokenStorage, SyncPreferences.instance!!) { }
        api.logout(LogoutRequest(refreshToken = refreshToken))
    }
}
