package com.welvavo

import android.util.Log
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Client singleton che fornisce istanze di [SyncApiService] costruite con Retrofit + OkHttp.
 *
 * Applica:
 * - **Bearer token injection** tramite [AuthInterceptor] (con refresh automatico su 401)
 * - **Certificate pinning** se configurato (vedi [CertificatePinning])
 * - **Timeout**: 30 s connessione, 120 s lettura/scrittura
 */
object ApiClient {
    private const val TAG = "ApiClient"
    @Volatile
    private var service: SyncApiService? = null
    @Volatile
    private var builtForUrl: String = ""

    /**
     * Restituisce (o costruisce) il servizio Retrofit.
     * Ricrea l'istanza se [baseUrl] cambia rispetto alla precedente.
     *
     * @param baseUrl URL base del backend (HTTP in chiaro non ammesso)
     * @param tokenStorage storage JWT per auth e refresh
     * @param syncPrefs preferenze sync (URL base per il refresh)
     * @param onTokenExpired callback invocato se il refresh token è scaduto (redirect a login)
     * @return istanza configurata di [SyncApiService]
     */
    fun getService(
        baseUrl: String,
        tokenStorage: AuthTokenStorage,
        syncPrefs: SyncPreferences,
        onTokenExpired: () -> Unit
    ): SyncApiService {
        // This is the fast path without a lock. The check is repeated under the lock, so only one
        // thread builds for a new URL.
        val cached = service
        if (cached != null && builtForUrl == baseUrl) return cached
        synchronized(this) {
            // With an unchanged URL, later tokenStorage, syncPrefs and onTokenExpired arguments
            // are ignored, and those from the first build stay in use.
            if (service == null || builtForUrl != baseUrl) {
                service = build(baseUrl, tokenStorage, syncPrefs, onTokenExpired)
                builtForUrl = baseUrl
            }
            return service!!
        }
    }

    /**
     * Forces the next getService call to build a new client, whatever the URL.
     */
    fun invalidate() {
        synchronized(this) { service = null; builtForUrl = "" }
    }

    private fun build(
        baseUrl: String,
        tokenStorage: AuthTokenStorage,
        syncPrefs: SyncPreferences,
        onTokenExpired: () -> Unit
    ): SyncApiService {
        val base = baseUrl.trim()
        // Any http URL fails with IllegalArgumentException; other schemes pass this check.
        require(!base.startsWith("http://", ignoreCase = true)) {
            "Cleartext HTTP is disabled in production"
        }
        if (base.startsWith("https://", ignoreCase = true)) {
            val pinHost = CertificatePinning.hostOrNull(base)
            val hasPins = CertificatePinning.hasAnyPinsConfigured()
            val hasHostPins = CertificatePinning.hasValidPinsFor(base)
            // Missing pins only log a warning; the client is still built and used.
            if (hasPins && !hasHostPins) {
                Log.w(
                    TAG,
                    "Pinning config present but host is not covered; continuing without pinning. host=$pinHost"
                )
            } else if (!hasPins) {
                Log.w(TAG, "No pinning config provided; continuing without pinning in production.")
            }
        }
        val okHttpBuilder = OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor(tokenStorage, syncPrefs, onTokenExpired))
            .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE })
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)

        CertificatePinning.applyTo(okHttpBuilder, baseUrl)

        val client = okHttpBuilder.build()

        // Retrofit richiede una base URL terminata da "/"
        val retrofitUrl = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
        // serializeNulls writes null fields as JSON null instead of omitting them.
        val gson = GsonBuilder().serializeNulls().create()

        return Retrofit.Builder()
            .baseUrl(retrofitUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(SyncApiService::class.java)
    }
}
