package com.welvavo

/**
 * Every field has a default, so DashboardStats() means zero dives and no last-dive details.
 */
data class DashboardStats(
    val totalDives: Int = 0,
    val lastMaxDepth: Double? = null,
    val daysSinceLastDive: Int? = null,
    val lastDiveSite: String? = null,
    val lastDiveDateFormatted: String? = null,
    /** Surface interval in hours, or null when unknown. */
    val surfaceIntervalHours: Double? = null,
    /** Desaturation as a fraction; defaults to 1f. */
    val desaturationPercent: Float = 1f
)
