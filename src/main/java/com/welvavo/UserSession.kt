/*
 * Keeps the signed-in user in a shared state flow and routes sign-in, registration, password and
 * account changes through a UserRepository, updating the flow only when the repository reports
 * success. init must run first, because it sets the context and repository that the other methods
 * use and loads the stored user. Logout and deletion also cancel background sync and clear the
 * user's tokens. Logout additionally notifies the server in the background when a refresh token
 * and a non-blank base URL exist.
 */
package com.welvavo

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Application-wide singleton holding the currently signed-in user.
 * Must be initialized via [init] before use.
 */
object UserSession {

    /**
     * Holds the application context rather than the caller's, so this singleton does not keep an
     * activity alive.
     */
    private lateinit var appContext: Context
    private lateinit var repo: UserRepository

    /**
     * Starts as null, and null means nobody is signed in; collectors of currentUser see each later
     * change.
     */
    private val _currentUser = MutableStateFlow<User?>(null)
    val currentUser: StateFlow<User?> = _currentUser

    /**
     * Read from the flow at call time, so it becomes null right after logout or after deleting the
     * current user.
     */
    val currentUserId: String? get() = _currentUser.value?.id

    fun init(context: Context) {
        appContext = context.applicationContext
        repo = UserRepository(context)
        _currentUser.value = repo.getCurrentUser()
    }

    fun onLogin(user: User) {
        _currentUser.value = user
    }

    fun login(email: String, password: String): AuthResult {
        val result = repo.login(email, password)
        // A failed attempt leaves the current user unchanged.
        if (result is AuthResult.Success) _currentUser.value = result.user
        return result
    }

    fun register(email: String, password: String, displayName: String?): AuthResult {
        val result = repo.register(email, password, displayName)
        if (result is AuthResult.Success) _currentUser.value = result.user
        return result
    }

    fun switchUser(email: String, password: String): AuthResult {
        val result = repo.login(email, password)
        if (result is AuthResult.Success) _currentUser.value = result.user
        return result
    }

    fun logout() {
        // Captured before the flow is cleared, because currentUserId reads null after the next two
        // steps.
        val userId = currentUserId
        repo.logout()
        _currentUser.value = null
        if (userId != null) {
            SyncWorker.cancel(appContext)
            val authStorage = AuthTokenStorage(appContext)
            // Read before clear, which would otherwise remove the token needed for the server
            // logout below.
            val refreshToken = authStorage.getRefreshToken(userId)
            authStorage.clear(userId)
            val baseUrl = SyncPreferences.instance?.baseUrl?.takeIf { it.isNotBlank() }
            if (refreshToken != null && baseUrl != null) {
                // The server logout runs on IO and is not awaited. runCatching swallows network
                // errors, so local logout never waits on or fails because of the server.
                CoroutineScope(Dispatchers.IO).launch {
                    runCatching {
                        val service = ApiClient.getService(baseUrl, authStorage, SyncPreferences.instance!!) {}
                        service.logout(LogoutRequest(refreshToken))
                    }
                }
            }
        }
    }

    fun updateUser(user: User) {
        repo.updateUser(user)
        if (_currentUser.value?.id == user.id) _currentUser.value = user
    }

    suspend fun changePassword(userId: String, current: String, newPass: String): AuthResult {
        val authStorage = AuthTokenStorage(appContext)
        val baseUrl = SyncPreferences.instance?.baseUrl?.takeIf { it.isNotBlank() }
        // The server is consulted only when sync has a base URL and this user holds tokens.
        // Otherwise only the local repository is changed.
        if (baseUrl != null && authStorage.isAuthenticated(userId)) {
            val prefs = SyncPreferences.instance ?: return AuthResult.Error("Sync is not configured")
            val service = ApiClient.getService(baseUrl, authStorage, prefs) {}
            val response = runCatching {
                service.changePassword(ChangePasswordRequest(current, newPass))
            }.getOrElse {
                return AuthResult.Error("Cannot reach server to update password")
            }
            // A rejected server change returns early: for example, a 401 yields the
            // incorrect-password error and the local password stays as it was.
            if (!response.isSuccessful) {
                return when (response.code()) {
                    401 -> AuthResult.Error("Current password is incorrect")
                    400 -> AuthResult.Error("New password does not meet server policy")
                    else -> AuthResult.Error("Server rejected password change (${response.code()})")
                }
            }
        }
        // Reached after a successful server change, or directly when sync is not set up.
        return repo.changePassword(userId, current, newPass)
    }

    fun deleteUser(userId: String) {
        // Runs first and needs only the id, not the stored user record.
        clearAllUserScopedData(userId)
        repo.deleteUser(userId)
        if (_currentUser.value?.id == userId) _currentUser.value = null
    }

    fun getAllUsers() = repo.getAllUsers()

    fun verifyPassword(password: String): Boolean {
        val user = _currentUser.value ?: return false
        // Checks the password by repeating a repository login with the stored email; the flow is
        // not touched here.
        return repo.login(user.email, password) is AuthResult.Success
    }

    /**
     * Cancels sync, clears the user's tokens and sync state, and removes every key
     * ending in "_<userId>" from the per-user preference stores.
     */
    private fun clearAllUserScopedData(userId: String) {
        SyncWorker.cancel(appContext)
        AuthTokenStorage(appContext).clear(userId)

        // For example, userId "u1" gives the suffix "_u1", which matches keys such as
        // "sync_time_u1".
        val suffix = "_$userId"
        appContext.getSharedPreferences("divesync_sync", Context.MODE_PRIVATE)
            .edit()
            .remove("sync_version$suffix")
            .remove("sync_reset_token$suffix")
            .remove("sync_time$suffix")
            .apply()
        SyncPreferences.instance?.clearAllLegacyDirty(userId)

        val scopedStores = listOf(
            "divesync_trips",
            "divesync_equipment",
            "divesync_cylinders",
            "divesync_buddies",
            "divesync_dive_computers",
            "divesync_diver_profile",
            "divesync_hydration",
            "divesync_briefing",
            "divesync_synced_dive_sites",
            "divesync_certifications",
            "divesync_coords",
            "divesync_ai",
        )
        scopedStores.forEach { storeName ->
            val sp = appContext.getSharedPreferences(storeName, Context.MODE_PRIVATE)
            val keys = sp.all.keys.filter { it.endsWith(suffix) }
            if (keys.isNotEmpty()) {
                // A single editor removes every matched key in one apply, and stores with no
                // matching keys are not written.
                sp.edit().apply { keys.forEach { remove(it) } }.apply()
            }
        }
    }
}
