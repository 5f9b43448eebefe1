/*
 * Immutable value holding one planned dive of a briefing day, with its order, status, local
 * schedule and site position.
 */
package com.welvavo

/**
 * Site id, coordinates, trip and linked log may be null, but the site name is always present.
 */
data class PlannedDiveListItem(
    val briefingDayId: String,
    val briefingDiveId: String,
    val order: Int,
    val status: BriefingDiveStatus,
    val linkedDiveLogId: String?,
    val dateLocal: String,
    val startTimeLocal: String,
    val siteId: String?,
    val siteName: String,
    val latitude: Double?,
    val longitude: Double?,
    val tripId: String?
)
