package com.welvavo

import android.util.Log
import com.google.gson.Gson
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.osmdroid.util.GeoPoint

/**
 * Fetches public dive-site discovery data.
 * Primary: backend via `{baseUrl}/api/divesites`.
 * Fallback: direct OpenStreetMap Overpass call (only if the backend base URL
 * is unset or fails).
 */
class DiveSiteService(
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()
) {

    companion object {
        /**
         * Mirrors are tried strictly in list order, so the first entry handles most requests.
         */
        val OVERPASS_ENDPOINTS = listOf(
            "https://overpass.openstreetmap.fr/api/interpreter",
            "https://overpass-api.de/api/interpreter",
            "https://overpass.kumi.systems/api/interpreter",
        )
    }

    private val gson = Gson()

    /**
     * Location typeahead: hits `{baseUrl}/api/divesites/suggestions?q=`,
     * maps each lat/lng/display_name, skipping items missing any of the three
     * or with non-finite coords. A non-blank authToken is sent as a Bearer token.
     * Returns emptyList() (never throws) on blank query/baseUrl, non-2xx,
     * or network/parse error.
     */
    fun fetchSuggestions(query: String, baseUrl: String, authToken: String? = null): List<LocationSuggestion> {
        // All calls in this class are synchronous execute() calls, so callers must use a
        // background thread.
        if (baseUrl.isBlank() || query.isBlank()) return emptyList()

        // trimEnd('/') stops a base URL with a trailing slash from producing "//api".
        val url = "${baseUrl.trimEnd('/')}/api/divesites/suggestions?q=" +
            URLEncoder.encode(query, "UTF-8")

        val requestBuilder = Request.Builder()
            .url(url)
            .header("User-Agent", "WelvaVo/1.0 (android)")
        if (!authToken.isNullOrBlank()) {
            requestBuilder.header("Authorization", "Bearer $authToken")
        }

        val request = requestBuilder.build()

        val body = runCatching {
            client.newCall(request).execute().use { response ->
                val json = response.body?.string()
                Log.d("WelvaVo", "suggestions HTTP ${response.code} url=$url")
                if (!response.isSuccessful) {
                    Log.w("WelvaVo", "suggestions non-2xx body=${json?.take(300)}")
                    // `use` and `runCatching` are both inline, so this return leaves
                    // fetchSuggestions itself. `use` still closes the response first, and the
                    // non-2xx body is never parsed.
                    return emptyList()
                }
                json
            }
        }.onFailure {
            Log.e("WelvaVo", "suggestions network error", it)
        }.getOrNull() ?: return emptyList()

        return runCatching {
            gson.fromJson(body, Array<BackendLocationSuggestion>::class.java)
                .mapNotNull { item ->
                    val lat = item.lat ?: return@mapNotNull null
                    val lng = item.lng ?: return@mapNotNull null
                    // Trimmed first, so a whitespace-only name counts as blank and the item is
                    // skipped.
                    val displayName = item.displayName?.trim().orEmpty()
                    // Drops NaN and infinite coordinates, and names that are empty after trimming.
                    if (!lat.isFinite() || !lng.isFinite() || displayName.isBlank()) return@mapNotNull null
                    LocationSuggestion(lat = lat, lng = lng, displayName = displayName)
                }
        }.onFailure {
            Log.e("WelvaVo", "suggestions parse error", it)
        }.getOrDefault(emptyList())
    }

    /**
     * Fallback suggestion source using the public Nominatim API. Results
     * are re-ranked city/town/village-first so specific places surface
     * above broad named areas. Returns emptyList() on any error.
     */
    fun fetchSuggestionsNominatim(query: String): List<LocationSuggestion> {
        val url = "https://nominatim.openstreetmap.org/search" +
            "?q=${URLEncoder.encode(query, "UTF-8")}" +
            "&format=json&limit=8&accept-language=en&addressdetails=0"

        val request = Request.Builder()
            .url(url)
            .header("User-Agent", "WelvaVo/1.0 (support@mail.example)")
            .build()

        // Perform the HTTP call; retry once on 429 (Nominatim rate limit) after 1.5s.
        val body = runCatching {
            client.newCall(request).execute().use { response ->
                when {
                    response.isSuccessful -> response.body?.string()
                    response.code == 429 -> {
                        Log.w("WelvaVo", "Nominatim 429 — waiting 1.5s before retry")
                        // This blocks the calling thread for 1.5 s. Like every execute() here, it
                        // must run off the Android main thread. A second 429 gives null, with no
                        // further retry.
                        Thread.sleep(1500)
                        client.newCall(request).execute().use { retry ->
                            if (retry.isSuccessful) retry.body?.string() else null
                        }
                    }
                    else -> null
                }
            }
        }.onFailure { Log.e("WelvaVo", "Nominatim suggestions error", it) }.getOrNull()

        if (body == null) return emptyList()

        val raw = runCatching {
            gson.fromJson(body, Array<NominatimResult>::class.java).toList()
        }.onFailure { Log.e("WelvaVo", "Nominatim suggestions parse error", it) }.getOrNull() ?: return emptyList()

        // Re-rank: city/town/village/municipality places first.
        val cityTypes = setOf("city", "town", "village", "municipality")
        // Boolean sorts false before true, so descending puts matching places first. The sort is
        // stable, so Nominatim's own order is kept within each group.
        val ranked = raw.sortedByDescending { r ->
            r.clazz == "place" && r.type in cityTypes
        }

        return ranked.mapNotNull { r ->
            val lat = r.lat?.toDoubleOrNull() ?: return@mapNotNull null
            val lng = r.lon?.toDoubleOrNull() ?: return@mapNotNull null
            // Unlike fetchSuggestions, names are not trimmed or checked for blankness here.
            val displayName = r.displayName ?: return@mapNotNull null
            LocationSuggestion(lat = lat, lng = lng, displayName = displayName)
        }
    }

    /** Geocode any free-text location via Nominatim. */
    fun geocode(query: String): GeoPoint? {
        val url = "https://nominatim.openstreetmap.org/search" +
            "?q=${URLEncoder.encode(query, "UTF-8")}" +
            "&format=json&limit=1&accept-language=en"

        val request = Request.Builder()
            .url(url)
            .header("User-Agent", "WelvaVo/1.0 (support@mail.example)")
            .build()

        val body = runCatching {
            client.newCall(request).execute().use { response -> response.body?.string() }
        }.getOrNull() ?: return null

        val results = runCatching {
            gson.fromJson(body, Array<NominatimResult>::class.java)
        }.getOrNull() ?: return null

        // Only the first match is used. limit=1 already asks Nominatim for a single result.
        val first = results.firstOrNull() ?: return null
        val lat = first.lat?.toDoubleOrNull() ?: return null
        val lon = first.lon?.toDoubleOrNull() ?: return null
        return GeoPoint(lat, lon)
    }

    /**
     * Public dive sites around (latitude, longitude) whose name contains the query (any name when
     * the query is blank), nearest first, at most limit. Empty when nothing matches or the lookup
     * fails.
     */
    fun searchSites(query: String, latitude: Double, longitude: Double, limit: Int): List<DiveSite> {
        val q = query.trim()
        val here = GeoPoint(latitude, longitude)
        return fetchPublicDiveSites(latitude, longitude).orEmpty()
            .filter { q.isBlank() || it.name.contains(q, ignoreCase = true) }
            .sortedBy { here.distanceToAsDouble(GeoPoint(it.lat, it.lng)) }
            .take(limit)
            .map { DiveSite(name = it.name, latitude = it.lat, longitude = it.lng) }
    }

    /**
     * Fetches public dive sites within radiusM of (lat, lng).
     *
     * Primary path: backend via `{baseUrl}/api/divesites`; a non-blank
     * authToken is sent as a Bearer token.
     * Fallback: direct OpenStreetMap Overpass call, so discovery works even
     * when the backend base URL is unset or unreachable. Returns null only if
     * the Overpass fallback fails as well.
     */
    fun fetchPublicDiveSites(
        lat: Double,
        lng: Double,
        radiusM: Int = 10000,
        baseUrl: String = "",
        authToken: String = ""
    ): List<DiscoverySite>? {
        // Primary: backend.
        if (baseUrl.isNotBlank()) {
            val backendResult = fetchFromBackend(lat, lng, radiusM, baseUrl, authToken)
            // Only null triggers the fallback. An empty list from a 2xx backend reply is returned
            // as the final answer.
            if (backendResult != null) return backendResult
            Log.w("WelvaVo", "backend discovery failed — falling back to Overpass")
        }

        // Fallback: direct Overpass.
        return fetchFromOverpass(lat, lng, radiusM)
    }

    // Primary: backend. Returns null on any failure so caller falls back.
    private fun fetchFromBackend(lat: Double, lng: Double, radiusM: Int, baseUrl: String, authToken: String): List<DiscoverySite>? {
        // Double.toString is locale-independent, so lat and lng always use '.' here.
        val url = "${baseUrl.trimEnd('/')}/api/divesites?lat=$lat&lng=$lng&radius=$radiusM"

        val requestBuilder = Request.Builder()
            .url(url)
            .header("User-Agent", "WelvaVo/1.0 (android)")
        if (authToken.isNotBlank()) {
            requestBuilder.header("Authorization", "Bearer $authToken")
        }

        val request = requestBuilder.build()

        val body = runCatching {
            client.newCall(request).execute().use { response ->
                val json = response.body?.string()
                Log.d("WelvaVo", "backend discovery HTTP ${response.code} url=$url")
                if (!response.isSuccessful) {
                    Log.w("WelvaVo", "backend discovery non-2xx body=${json?.take(300)}")
                    // Non-local return, as in fetchSuggestions: it exits fetchFromBackend with
                    // null, which tells fetchPublicDiveSites to fall back to Overpass.
                    return null
                }
                json
            }
        }.onFailure {
            Log.e("WelvaVo", "backend discovery network error", it)
        }.getOrNull() ?: return null

        return runCatching {
            gson.fromJson(body, Array<BackendDiscoverySite>::class.java)
        }.onFailure {
            Log.e("WelvaVo", "backend discovery parse error", it)
        }.getOrNull()
            ?.mapNotNull { item ->
                val siteLat = item.lat ?: return@mapNotNull null
                val siteLng = item.lng ?: return@mapNotNull null
                // A missing name does not drop the site. Only missing coordinates do.
                DiscoverySite(name = item.name ?: "Dive Site", lat = siteLat, lng = siteLng)
            }
    }

    // Fallback: direct Overpass query against each mirror in turn.
    private fun fetchFromOverpass(lat: Double, lng: Double, radiusM: Int): List<DiscoverySite>? {
        // Convert radius metres to degrees (approximate; 1 deg lat ≈ 111 000 m).
        val radiusDegLat = radiusM / 1000.0 / 111.0
        // At lat 0 with radiusM 10000, both spans are 10000/1000/111 ≈ 0.0901°. At lat 60, cos is
        // 0.5, so the longitude span doubles to ≈ 0.1802°. Near the poles cos tends to 0 and the
        // span grows without bound.
        val radiusDegLng = radiusM / 1000.0 / (111.0 * Math.cos(Math.toRadians(lat)))

        // Locale.US keeps '.' as the decimal separator. A comma locale would corrupt the
        // comma-separated bbox, which is in south,west,north,east order.
        val bbox = "${"%.4f".format(Locale.US, lat - radiusDegLat)}," +
            "${"%.4f".format(Locale.US, lng - radiusDegLng.let { Math.abs(it) })}," +
            "${"%.4f".format(Locale.US, lat + radiusDegLat)}," +
            "${"%.4f".format(Locale.US, lng + radiusDegLng.let { Math.abs(it) })}"

        // Union of nodes tagged sport=scuba_diving and seamark:type=diving_spot
        // inside the bbox.
        val query = """
            [out:json][timeout:25];
            (
              node[sport=scuba_diving]($bbox);
              node["seamark:type"="diving_spot"]($bbox);
            );
            out body;
        """.trimIndent()

        // Try each Overpass mirror in order; return the first that succeeds (HTTP 2xx).
        for ((attempt, endpoint) in OVERPASS_ENDPOINTS.withIndex()) {
            val request = Request.Builder()
                .url(endpoint)
                .post(query.toRequestBody("text/plain".toMediaType()))
                .header("User-Agent", "WelvaVo/1.0 (support@mail.example)")
                .build()

            val body = runCatching {
                client.newCall(request).execute().use { response ->
                    Log.d("WelvaVo", "Overpass $endpoint HTTP ${response.code}")
                    if (response.isSuccessful) response.body?.string() else null
                }
            }.onFailure {
                Log.e("WelvaVo", "Overpass network error ($endpoint)", it)
            }.getOrNull()

            if (body != null) {
                Log.d("WelvaVo", "Overpass body length=${body.length}")
                val parsed = runCatching { gson.fromJson(body, OverpassResponse::class.java) }
                    .onFailure { Log.e("WelvaVo", "Overpass parse error", it) }
                    .getOrNull()
                // The first 2xx mirror ends the loop even when its body fails to parse or has no
                // elements. The result is then emptyList(), not null, so later mirrors are never
                // tried and the caller sees no failure.
                return parsed?.elements
                    ?.mapNotNull { el ->
                        val elLat = el.lat ?: return@mapNotNull null
                        val elLng = el.lon ?: return@mapNotNull null
                        val tags  = el.tags
                        // Name precedence is English name, then plain name, then seamark name,
                        // then a generic label.
                        val name  = tags?.get("name:en")
                            ?: tags?.get("name")
                            ?: tags?.get("seamark:name")
                            ?: "Dive Site"
                        DiscoverySite(name, elLat, elLng)
                    } ?: emptyList()
            }

            // This endpoint failed — try the next (no delay; move immediately).
            if (attempt < OVERPASS_ENDPOINTS.lastIndex) {
                Log.w("WelvaVo", "Overpass: $endpoint failed, trying next…")
            }
        }

        // All endpoints exhausted.
        Log.e("WelvaVo", "fetchFromOverpass: all endpoints failed")
        // Null, unlike emptyList(), means every mirror failed at the HTTP or network level.
        return null
    }

}
