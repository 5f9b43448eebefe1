/*
 * Holds one dive within a briefing as an immutable record that combines planning inputs (date,
 * site, depths, time, cylinder, gas, workload, thermal comfort, buddy) with sync bookkeeping
 * fields. Most numeric planning inputs are stored as strings and default to empty text.
 */
package com.welvavo

import java.util.UUID

/**
 * Building an instance without an id draws a fresh random UUID, while copy() keeps the existing id
 * unless one is passed. New instances start with status PLANNED, syncState DIRTY and syncVersion
 * 0, with reserve pressure "50" and O2 percent "21".
 */
data class BriefingDive(
    val id: String = UUID.randomUUID().toString(),
    val order: Int = 1,
    val status: BriefingDiveStatus = BriefingDiveStatus.PLANNED,
    val linkedDiveLogId: String? = null,
    val dateLocal: String = "",
    val startTimeLocal: String = "",
    val siteId: String? = null,
    val siteName: String = "",
    val latitude: Double? = null,
    val longitude: Double? = null,
    val maxDepthM: String = "",
    val avgDepthM: String = "",
    val avgDepthOverridden: Boolean = false,
    val timeMin: String = "",
    val profileShape: ProfileShape = ProfileShape.MULTILEVEL,
    val cylinderId: String? = null,
    val cylinderName: String = "",
    val startPressureBar: String = "",
    val reservePressureBar: String = "50",
    val tankCapacityL: String = "",
    val o2Percent: String = "21",
    val estimatedSacLMin: Double? = null,
    val workload: Workload = Workload.LIGHT,
    val workloadAutoPrefillEnabled: Boolean? = true,
    val thermalComfort: ThermalComfort = ThermalComfort.WARM,
    val thermalAutoPrefillEnabled: Boolean? = true,
    val buddy: String = "",
    val surfaceIntervalMin: String = "",
    val createdAt: String = "",
    val updatedAt: String = "",
    val syncState: SyncState = SyncState.DIRTY,
    val syncVersion: Long = 0,
    val deletedAt: String? = null,
    val rejectionCount: Int = 0,
    val lastRejectedAt: String? = null,
    val lastServerVersionSeen: Long? = null,
)
