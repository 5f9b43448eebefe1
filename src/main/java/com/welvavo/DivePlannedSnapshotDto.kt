/*
 * Holds a captured dive plan (site, position, depth, time, gas mix, workload, comfort and buddy),
 * with every plan field nullable so it records only what was known.
 */
package com.welvavo

/**
 * Every property has a default, so a snapshot can be built with named arguments for only the known
 * values.
 */
data class DivePlannedSnapshotDto(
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
    val plannedBuddy: String? = null
)
