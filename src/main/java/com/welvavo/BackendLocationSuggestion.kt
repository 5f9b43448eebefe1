/*
 * Holds a location suggestion; Gson also accepts the alternate keys latitude, lon, longitude,
 * display_name or name, and absent keys stay null.
 */
package com.welvavo

import com.google.gson.annotations.SerializedName

internal data class BackendLocationSuggestion(
    @SerializedName(value = "lat", alternate = ["latitude"])
    val lat: Double?,
    @SerializedName(value = "lng", alternate = ["lon", "longitude"])
    val lng: Double?,
    @SerializedName(value = "displayName", alternate = ["display_name", "name"])
    val displayName: String?
)
