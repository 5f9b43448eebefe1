package com.welvavo

/** @see [SyncApiService.listDiveSites] search= */
data class DiveSiteSuggestionDto(
    val id: String? = null,
    val name: String,
    val country: String? = null,
    val latitude: Double,
    val longitude: Double
)
