/*
 * Estimates a diver's water need in millilitres as body weight times 35 ml, plus 500 ml per hour
 * of bottom time, plus 250 ml per hour of sun. calculateContextual takes total bottom minutes and
 * heat hours directly, and calculateBaseline calls it with both set to zero. calculate instead
 * multiplies dives by average bottom time and counts sun only when tropical. Both use the same BMI
 * cap and return null when weight is missing.
 */
package com.welvavo

object HydrationCalculator {

    private const val ML_PER_KG = 35.0
    private const val ML_PER_DIVE_HOUR = 500.0
    private const val ML_PER_SUN_HOUR = 250.0
    const val ML_PER_GLASS = 250.0

    private const val BMI_CAP = 30.0
    private const val IDEAL_BMI = 25.0

    private const val DEFAULT_DIVES = 2
    private const val DEFAULT_BOTTOM_MIN = 60
    private const val DEFAULT_SUN_HOURS = 2.0

    data class Result(
        val baseMl: Double,
        val diveMl: Double,
        val heatMl: Double,
        val bmiAdjusted: Boolean
    ) {
        /**
         * Recomputed on each access, e.g. 2800 + 1000 + 500 gives 4300 ml, which is 4.3 litres.
         */
        val totalMl: Double get() = baseMl + diveMl + heatMl
        val liters: Double get() = totalMl / 1000.0
    }

    fun calculateContextual(
        weightKg: Double?,
        bmi: Double? = null,
        heightCm: Double? = null,
        totalPlannedBottomMinutes: Int = 0,
        heatExposureHours: Double = 0.0
    ): Result? {
        if (weightKg == null) return null

        // Negative inputs clamp to zero, so no component can go below zero.
        val safeTotalPlannedMins = totalPlannedBottomMinutes.coerceAtLeast(0)
        val safeHeatHours = heatExposureHours.coerceAtLeast(0.0)

        // BMI above 30 with a positive height swaps the weight for weight at BMI 25: 170 cm gives
        // 25 × 1.7 × 1.7 = 72.25 kg, so base is 2528.75 ml.
        val isCapped = bmi != null && bmi > BMI_CAP && heightCm != null && heightCm > 0
        val effectiveWeight = if (isCapped) {
            val heightM = heightCm!! / 100.0
            IDEAL_BMI * heightM * heightM
        } else {
            weightKg
        }

        return Result(
            // 1. Base Metabolism
            baseMl = effectiveWeight * ML_PER_KG,
            // 2. Exertional Loss (based on all planned bottom time)
            diveMl = (safeTotalPlannedMins / 60.0) * ML_PER_DIVE_HOUR,
            // 3. Heat Loss
            heatMl = safeHeatHours * ML_PER_SUN_HOUR,
            bmiAdjusted = isCapped
        )
    }

    fun calculateBaseline(
        weightKg: Double?,
        bmi: Double? = null,
        heightCm: Double? = null
    ): Result? = calculateContextual(weightKg, bmi, heightCm, 0, 0.0)

    // Per-dive estimate with sun exposure counted only in tropical conditions
    fun calculate(
        weightKg: Double?,
        bmi: Double? = null,
        heightCm: Double? = null,
        numberOfDives: Int = DEFAULT_DIVES,
        avgBottomMin: Int = DEFAULT_BOTTOM_MIN,
        isTropical: Boolean = true,
        sunHours: Double = DEFAULT_SUN_HOURS
    ): Result? {
        if (weightKg == null) return null

        // Defaults give 2 dives × 60 min = 1000 ml and 2 tropical hours = 500 ml, so an 80 kg
        // diver totals 4300 ml.
        val safeDives = numberOfDives.coerceAtLeast(0)
        val safeBottomMin = avgBottomMin.coerceAtLeast(0)
        // Outside the tropics sunHours is ignored, so heatMl is 0.
        val safeTropicalHours = if (isTropical) sunHours.coerceAtLeast(0.0) else 0.0

        val isCapped = bmi != null && bmi > BMI_CAP && heightCm != null && heightCm > 0
        val effectiveWeight = if (isCapped) {
            val heightM = heightCm!! / 100.0
            IDEAL_BMI * heightM * heightM
        } else {
            weightKg
        }

        return Result(
            baseMl = effectiveWeight * ML_PER_KG,
            diveMl = safeDives * (safeBottomMin / 60.0) * ML_PER_DIVE_HOUR,
            heatMl = safeTropicalHours * ML_PER_SUN_HOUR,
            bmiAdjusted = isCapped
        )
    }
}
