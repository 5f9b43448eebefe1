/*
 * Holds one captured hydration reading as an immutable Gson-mapped record: a baseline plus dive
 * and heat loads, intake against target, pacing against the clock and readiness for the next dive,
 * with every field nullable except the capture time.
 */
package com.welvavo

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a no-argument constructor exists; the alcohol and caffeine
 * fields also accept the listed alternate JSON keys when read, but Gson writes them under their
 * primary names.
 */
data class DiveHydrationSnapshot(
    val capturedAt: String = "",
    val source: String? = null,
    val baselineMl: Double? = null,
    val diveLoadMl: Double? = null,
    val heatLoadMl: Double? = null,
    val contextualTargetMl: Double? = null,
    val consumedMl: Double? = null,
    val remainingMl: Double? = null,
    val completionPercent: Int? = null,
    val targetGlasses: Int? = null,
    val consumedGlasses: Int? = null,
    val expectedByNowMl: Double? = null,
    val trajectoryRatio: Double? = null,
    val trajectoryStatus: String? = null,
    val hydrationDeficitMl: Double? = null,
    val nextDiveCatchUpMl: Double? = null,
    val nextDiveStatus: String? = null,
    val evaluationTimeLocal: String? = null,
    val plannedDiveStartTimeLocal: String? = null,
    @SerializedName(
        value = "alcoholUnitsLast12h",
        alternate = ["alcoholUnitsLast24h", "alcoholUnitsToday"]
    )
    val alcoholUnitsLast12h: Double? = null,
    @SerializedName(
        value = "caffeineServingsLast8h",
        alternate = ["caffeineServingsToday"]
    )
    val caffeineServingsLast8h: Double? = null,
    val usesTripOverride: Boolean? = null,
    val bmiAdjusted: Boolean? = null
)
