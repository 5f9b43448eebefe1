/*
 * Stores one day's glass count; each glass counts as 250 ml, and negative counts count as zero.
 */
package com.welvavo

data class DailyHydrationRecord(
    val date: String,
    val glasses: Int = 0,
    val updatedAt: String = nowUtcIso()
) {
    val consumedMl: Double get() = glasses.coerceAtLeast(0) * 250.0
}
