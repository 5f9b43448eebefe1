/*
 * Carries one immutable set of formatted strings, visibility flags, Int percentages and colors, a
 * trajectory status and an epoch-millisecond next-refresh time, with no logic of its own.
 */
package com.welvavo

/**
 * As a data class, snapshots with equal fields are equal, and copy replaces only the chosen
 * fields.
 */
data class DashboardWidgetSnapshot(
    val hydrationValue: String,
    val hydrationMeta: String,
    val hydrationProgressPercent: Int,
    val showHydrationProgress: Boolean,
    val hydrationPaceText: String,
    val hydrationTrajectoryStatus: HydrationTrajectoryStatus,
    val nextDiveTitle: String,
    val nextDiveValue: String,
    val nextDiveMeta: String,
    val showNextDiveAlert: Boolean,
    val nextDiveAlertText: String,
    val nextDiveAlertBackgroundRes: Int,
    val nextDiveAlertTextColor: Int,
    val nextRefreshAtEpochMs: Long,
    val marineConditionValue: String,
    val marineConditionMeta: String,
    val desaturationValue: String,
    val desaturationPercent: Int,
    val desaturationTextColor: Int,
    val surfaceIntervalValue: String
)
