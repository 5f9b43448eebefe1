package com.welvavo

import com.google.gson.annotations.SerializedName

// ── Nominatim (OpenStreetMap geocoding) ───────────────────────────────────────

internal data class NominatimResult(
    val lat: String?,
    val lon: String?,
    @SerializedName("display_name") val displayName: String?,
    val type: String?,
    @SerializedName("class") val clazz: String?
)
