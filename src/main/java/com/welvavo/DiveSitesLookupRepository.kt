/*
 * Looks up place and dive-site suggestions on the IO dispatcher. Place lookups use
 * DiveSiteService, through its Nominatim fetch when no server base URL is set. Dive-site lookups
 * ask the sync API for nearby sites and return an empty list whenever the input, the setup or the
 * response is unusable.
 */
package com.welvavo

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DiveSitesLookupRepository(private val context: Context) {

    private val tokenStorage = AuthTokenStorage(context)

    /**
     * A missing preferences instance or a missing URL both read as blank.
     */
    private fun baseUrlOrBlank(): String = SyncPreferences.instance?.baseUrl.orEmpty()

    /**
     * Null when nobody is signed in.
     */
    private fun authTokenOrNull(): String? {
        val uid = UserSession.currentUserId ?: return null
        return tokenStorage.getAccessToken(uid)
    }

    /**
     * Null when the preferences are missing or the base URL is blank.
     */
    private fun apiServiceOrNull(): SyncApiService? {
        val prefs = SyncPreferences.instance ?: return null
        val base = prefs.baseUrl
        if (base.isNullOrBlank()) return null
        return ApiClient.getService(base, tokenStorage, prefs) {}
    }

    suspend fun locationSuggestions(query: String): List<LocationSuggestion> = withContext(Dispatchers.IO) {
        val q = query.trim()
        // A trimmed query under two characters, such as " a ", returns nothing without making a
        // request.
        if (q.length < 2) return@withContext emptyList()
        val base = baseUrlOrBlank()
        val token = authTokenOrNull()
        if (base.isBlank()) diveSiteService.fetchSuggestionsNominatim(q)
        else diveSiteService.fetchSuggestions(q, base, token)
    }

    suspend fun diveSiteSuggestions(
        latitude: Double,
        longitude: Double,
        nameQuery: String,
    ): List<DiveSiteSuggestionDto> = withContext(Dispatchers.IO) {
        val q = nameQuery.trim()
        if (q.length < 2) return@withContext emptyList()
        if (latitude.isInfinite() || latitude.isNaN() || longitude.isInfinite() || longitude.isNaN()) {
            return@withContext emptyList()
        }
        val api = when (val a = apiServiceOrNull()) {
            is SyncApiService -> a
            else -> return@withContext emptyList()
        }
        // runCatching turns a thrown request error into an empty result.
        val resp = runCatching {
            // Asks for the first page, at most 8 sites within 20 km, narrowed by the search text.
            api.listDiveSites(
                page = 1,
                pageSize = 8,
                lat = latitude,
                lng = longitude,
                radiusKm = 20,
                search = q,
            )
        }.getOrNull() ?: return@withContext emptyList()
        if (!resp.isSuccessful) emptyList<DiveSiteSuggestionDto>()
        else resp.body()?.data ?: emptyList()
    }

    private val diveSiteService = DiveSiteService()
}
