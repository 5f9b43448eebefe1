/*
 * Carries one planned dive of a briefing day as plain values: place and time, depth and profile,
 * cylinder and gas, workload, thermal comfort and buddy, plus dive-log link, sync and deletion
 * fields.
 */
package com.welvavo

/**
 * Only id, briefingDayId, status, profileShape, workload, thermalComfort, createdAt and updatedAt
 * lack defaults. Depths, time, capacity and pressures are held as strings, with O2 defaulting to
 * "21" and reserve pressure to "50".
 */
data class BriefingDiveDto(
    val id: String,
    val briefingDayId: String,
    val order: Int = 1,
    val status: String,
    val linkedDiveLogId: String? = null,
    val dateLocal: String = "",
    val startTimeLocal: String = "",
    val siteName: String = "",
    val siteId: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val maxDepthM: String = "",
    val avgDepthM: String = "",
    val avgDepthOverridden: Boolean = false,
    val profileShape: String,
    val timeMin: String = "",
    val cylinderId: String? = null,
    val cylinderName: String = "",
    val tankCapacityL: String = "",
    val o2Percent: String = "21",
    val startPressureBar: String = "",
    val reservePressureBar: String = "50",
    val estimatedSacLMin: Double? = null,
    val workload: String,
    val workloadAutoPrefillEnabled: Boolean = true,
    val thermalComfort: String,
    val thermalAutoPrefillEnabled: Boolean = true,
    val buddy: String = "",
    val surfaceIntervalMin: String = "",
    val createdAt: String,
    val updatedAt: String,
    val syncVersion: Long = 0,
    val deletedAt: String? = null,
    val isDeleted: Boolean = false
)
