/*
 * Registers a cloud account for the user, then signs in and starts syncing. Both network calls run
 * on the IO dispatcher. Every outcome is reported through onDone, where null means success and
 * otherwise a user-facing message is passed.
 */
package com.welvavo

import android.app.Application
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CreateCloudAccountJob(
    private val baseUrl: String,
    private val model: SettingsViewModel,
    private val preferences: SyncPreferences,
    private val user: User,
    private val onDone: (error: String?) -> Unit,
    private val password: String
) {
    suspend fun run() {
        try {
            val service = ApiClient.getService(baseUrl, model.tokenStorage, preferences) { }

            // A blank or null display name falls back to the part of the email before @, or to the
            // whole email if it has none.
            val displayName = user.displayName.takeIf { !it.isNullOrBlank() }
                ?: user.email.substringBefore("@")

            val registerResponse = withContext(Dispatchers.IO) { requestRegister(service, user, password, displayName) }
            // A 409 means the account already exists, so sign in anyway.
            if (!registerResponse.isSuccessful && registerResponse.code() != 409) {
                onDone("Could not create cloud account (${registerResponse.code()}).")
                return
            }

            val loginResponse = withContext(Dispatchers.IO) { requestLogin(service, user, password) }
            if (loginResponse.isSuccessful) {
                val auth = loginResponse.body()!!
                // Tokens are stored before the sync worker is started below.
                model.tokenStorage.store(user.id, auth.accessToken, auth.refreshToken, user.email)
                model._isSyncConnected.value = true
                model._syncConnectedEmail.value = user.email
                // Periodic sync is scheduled only when auto-sync is on, but a one-off sync always
                // runs.
                if (model._autoSyncEnabled.value) SyncWorker.schedulePeriodicSync(model.getApplication<Application>())
                SyncWorker.runNow(model.getApplication<Application>())
                onDone(null)
            } else {
                // Status 401 gets a password message; any other code is shown as a number.
                onDone(if (loginResponse.code() == 401) "Incorrect password." else "Sign in failed (${loginResponse.code()}).")
            }
        } catch (e: Exception) {
            // Any exception thrown above is logged and reported as an unreachable server.
            Log.w("SettingsViewModel", "createCloudAccount error", e)
            onDone("Cannot reach server: ${e.message}")
        }
    }
}
