/*
 * Immutable snapshot of a planned dive in which every field is optional or defaulted, so any
 * subset of plan details can be stored.
 */
package com.welvavo

data class DivePlannedSnapshot(
    val capturedAt: String = "",
    val briefingDayId: String? = null,
    val briefingDiveId: String? = null,
    val siteName: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val plannedDepthM: Double? = null,
    val plannedTimeMin: Int? = null,
    val plannedSacLMin: Double? = null,
    val plannedO2Percent: Int? = null,
    val plannedWorkload: String? = null,
    val plannedThermalComfort: String? = null,
    val plannedBuddy: String? = null,
)
