package com.welvavo

import com.google.gson.Gson
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Interceptor OkHttp che aggiunge `Authorization: Bearer <accessToken>` a ogni richiesta.
 *
 * Se il server risponde 401 (token scaduto), tenta automaticamente il **refresh**:
 * 1. Legge il refresh token da [AuthTokenStorage]
 * 2. Chiama `POST /api/auth/refresh` col client OkHttp nudo (senza interceptor, per evitare loop)
 * 3. Salva i nuovi token e ri-esegue la richiesta originale
 *
 * Se il refresh fallisce, invoca [onTokenExpired] per redirigere al login.
 *
 * @param tokenStorage storage JWT (access + refresh token)
 * @param syncPrefs preferenze sync (per l'URL base di refresh)
 * @param onTokenExpired callback invocato quando anche il refresh fallisce
 */
class AuthInterceptor(
    private val tokenStorage: AuthTokenStorage,
    private val syncPrefs: SyncPreferences,
    private val onTokenExpired: () -> Unit
) : Interceptor {

    private val gson = Gson()
    private val json = "application/json".toMediaType()

    override fun intercept(chain: Interceptor.Chain): Response {
        // Without a current user or a stored access token, the request goes out unchanged.
        val userId = UserSession.currentUserId ?: return chain.proceed(chain.request())
        val token = tokenStorage.getAccessToken(userId) ?: return chain.proceed(chain.request())

        val response = chain.proceed(chain.request().withBearer(token))

        // Any other status, including 403, is returned as is. On 401 the first response is closed
        // before the request is sent again.
        if (response.code != 401) return response

        // 401: tenta refresh
        response.close()
        // After a failed refresh, the request is sent once more without Authorization, and that
        // result is returned even if it is another 401.
        val newToken = tryRefresh(userId) ?: run {
            onTokenExpired()
            return chain.proceed(chain.request())
        }
        // The retry does not pass through this interceptor again, so a second 401 reaches the
        // caller.
        return chain.proceed(chain.request().withBearer(newToken))
    }

    /**
     * Tenta il refresh del JWT access token usando il refresh token salvato.
     *
     * Usa un client OkHttp **senza interceptor** per evitare loop:
     * se anche la chiamata di refresh ricevesse 401, non verrebbe di nuovo processata qui.
     *
     * Su successo: salva i nuovi token nello storage e restituisce il nuovo access token.
     * Su risposta non riuscita: pulisce lo storage e restituisce null.
     * Su eccezione (es. rete): restituisce null.
     */
    private fun tryRefresh(userId: String): String? {
        val refreshToken = tokenStorage.getRefreshToken(userId) ?: return null
        // With no refresh token or a blank base URL, refresh is skipped and counts as failed.
        val baseUrl = syncPrefs.baseUrl?.takeIf { it.isNotBlank() } ?: return null

        return try {
            val body = gson.toJson(RefreshRequest(refreshToken)).toRequestBody(json)
            val req = Request.Builder()
                .url("$baseUrl/api/auth/refresh")
                .post(body)
                .build()

            // Each refresh builds a new client with only pinning, so the refresh call never
            // reaches this interceptor.
            val plainClient = OkHttpClient.Builder().apply {
                CertificatePinning.applyTo(this, baseUrl)
            }.build()

            val resp = plainClient.newCall(req).execute()
            if (resp.isSuccessful) {
                val data = gson.fromJson(resp.body?.string(), RefreshResponse::class.java)
                tokenStorage.updateRefreshSession(
                    userId = userId,
                    accessToken = data.accessToken,
                    refreshToken = data.refreshToken
                )
                data.accessToken
            } else {
                // Any unsuccessful status deletes the stored tokens, so later requests go out
                // without a bearer.
                resp.close()
                tokenStorage.clear(userId)
                null
            }
        } catch (_: Exception) {
            // Network or parse errors keep the stored tokens, so the next 401 can try again.
            null
        }
    }

    /**
     * header replaces any existing Authorization value instead of adding a second one.
     */
    private fun Request.withBearer(token: String) = newBuilder()
        .header("Authorization", "Bearer $token")
        .build()
}
