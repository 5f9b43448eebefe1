/*
 * Turns a diver's biometrics, planned bottom time, heat exposure and logged intake into a daily
 * fluid target with progress figures, then judges drinking pace and readiness for the next dive.
 * resolveEffectiveBiometrics picks trip values over profile values and feeds summarize, which
 * takes the baseline, dive and heat split from HydrationCalculator.calculateContextual and returns
 * null whenever that call does. computeTrajectory and computeReadinessForNextDive take a target in
 * millilitres and pro-rate it over a fixed 06:00 to 22:00 awake window through expectedByTimeMl.
 * The object holds only constants, so each result depends solely on the arguments.
 */
package com.welvavo

import java.time.Duration
import java.time.LocalTime
import kotlin.math.ceil
import kotlin.math.roundToInt

object HydrationDomain {
    data class HydrationSummary(
        val baselineMl: Double,
        val diveLoadMl: Double,
        val heatLoadMl: Double,
        val contextualTargetMl: Double,
        val consumedMl: Double,
        val remainingMl: Double,
        val completionPercent: Int,
        val targetGlasses: Int,
        val consumedGlasses: Int,
        val usesTripOverride: Boolean,
        val bmiAdjusted: Boolean
    )

    data class HydrationTrajectory(
        val expectedByNowMl: Double,
        val trajectoryRatio: Double,
        val trajectoryStatus: HydrationTrajectoryStatus
    )

    data class HydrationReadiness(
        val hydrationDeficitMl: Double,
        val nextDiveCatchUpMl: Double,
        val nextDiveStatus: HydrationReadinessStatus
    )

    data class EffectiveBiometrics(
        val weightKg: Double?,
        val heightCm: Double?,
        val bmi: Double?,
        val usesTripOverride: Boolean
    )

    /**
     * Projected deficit thresholds: up to 250 ml is READY, up to 600 ml is BORDERLINE, anything
     * more is NOT_READY.
     */
    private const val readinessReadyDeficitMl = 250.0
    private const val readinessBorderlineDeficitMl = 600.0
    private const val alcoholIndirectMlPerUnit = 250.0
    private const val caffeineIndirectMlPerServing = 150.0
    /**
     * A ratio from 0.8 to 1.2, both ends inclusive, counts as ON_TRACK.
     */
    private const val trajectoryOnTrackLow = 0.8
    private const val trajectoryOnTrackHigh = 1.2

    private val wakeTime: LocalTime = LocalTime.of(6, 0)
    private val bedTime: LocalTime = LocalTime.of(22, 0)
    /**
     * Must equal the hours from wakeTime to bedTime (16), or progress would not reach exactly 1.0
     * at bed time.
     */
    private const val awakeWindowHours = 16.0

    fun resolveEffectiveBiometrics(profile: DiverProfile?, trip: DiveTrip?): EffectiveBiometrics {
        // Weight and height fall back independently, so a trip giving only weight is paired with
        // the profile's height, and the flag is still true.
        val hasTripOverride = trip?.weightKg != null || trip?.heightCm != null
        val weightKg = trip?.weightKg ?: profile?.weightKg
        val heightCm = trip?.heightCm ?: profile?.heightCm
        val bmi = computeBmi(weightKg, heightCm)
        return EffectiveBiometrics(
            weightKg = weightKg,
            heightCm = heightCm,
            bmi = bmi,
            usesTripOverride = hasTripOverride
        )
    }

    fun totalPlannedBottomMinutes(dives: List<BriefingDive>): Int {
        // Non-numeric or negative entries count as zero, e.g. "40", "abc" and "-5" sum to 40.
        return dives.sumOf { it.timeMin.toIntOrNull()?.coerceAtLeast(0) ?: 0 }
    }

    fun summarize(
        profile: DiverProfile?,
        trip: DiveTrip? = null,
        totalBottomMinutes: Int = 0,
        heatExposureHours: Double = 0.0,
        consumedMl: Double = 0.0
    ): HydrationSummary? {
        val effectiveBiometrics = resolveEffectiveBiometrics(profile, trip)
        val prescription = HydrationCalculator.calculateContextual(
            weightKg = effectiveBiometrics.weightKg,
            bmi = effectiveBiometrics.bmi,
            heightCm = effectiveBiometrics.heightCm,
            totalPlannedBottomMinutes = totalBottomMinutes.coerceAtLeast(0),
            heatExposureHours = heatExposureHours.coerceAtLeast(0.0)
        ) ?: return null

        val boundedConsumed = consumedMl.coerceAtLeast(0.0)
        val target = prescription.totalMl
        val remaining = (target - boundedConsumed).coerceAtLeast(0.0)
        // Example: target 3000 ml with 1200 consumed gives 40; 3600 consumed gives 120, capped to
        // 100, with remaining 0.
        val completionPercent = if (target > 0.0) {
            ((boundedConsumed / target) * 100.0).roundToInt().coerceIn(0, 100)
        } else {
            0
        }

        return HydrationSummary(
            baselineMl = prescription.baseMl,
            diveLoadMl = prescription.diveMl,
            heatLoadMl = prescription.heatMl,
            contextualTargetMl = target,
            consumedMl = boundedConsumed,
            remainingMl = remaining,
            completionPercent = completionPercent,
            targetGlasses = toGlasses(target),
            consumedGlasses = toGlasses(boundedConsumed),
            usesTripOverride = effectiveBiometrics.usesTripOverride,
            bmiAdjusted = prescription.bmiAdjusted
        )
    }

    // Pro-rates the daily target linearly over the awake window (wake to bed).
    fun expectedByTimeMl(targetMl: Double, nowLocalTime: LocalTime): Double {
        val goal = targetMl.coerceAtLeast(0.0)
        if (goal <= 0.0) return 0.0
        // Clamping means any time before 06:00 yields 0 ml expected and any time after 22:00
        // yields the whole target.
        val adjustedNow = when {
            nowLocalTime.isBefore(wakeTime) -> wakeTime
            nowLocalTime.isAfter(bedTime) -> bedTime
            else -> nowLocalTime
        }
        val elapsedMinutes = Duration.between(wakeTime, adjustedNow).toMinutes().toDouble()
        val elapsedHours = elapsedMinutes / 60.0
        val clampedHours = elapsedHours.coerceIn(0.0, awakeWindowHours)
        val progress = clampedHours / awakeWindowHours
        // Example: target 3200 ml at 14:00 is 8 of 16 hours, so 1600 ml is expected.
        return goal * progress
    }

    fun computeTrajectory(
        targetMl: Double,
        consumedMl: Double,
        nowLocalTime: LocalTime
    ): HydrationTrajectory {
        val expectedByNow = expectedByTimeMl(targetMl, nowLocalTime)
        // Happens for a zero target or at or before wake time, which avoids dividing by zero in
        // the ratio.
        if (expectedByNow <= 0.0) {
            return HydrationTrajectory(
                expectedByNowMl = expectedByNow,
                trajectoryRatio = 0.0,
                trajectoryStatus = HydrationTrajectoryStatus.UNKNOWN
            )
        }
        // Example: 1200 ml consumed against 1600 expected gives 0.75, which is BEHIND.
        val ratio = (consumedMl.coerceAtLeast(0.0) / expectedByNow).takeIf { it.isFinite() } ?: 0.0
        val status = when {
            ratio < trajectoryOnTrackLow -> HydrationTrajectoryStatus.BEHIND
            ratio > trajectoryOnTrackHigh -> HydrationTrajectoryStatus.AHEAD
            else -> HydrationTrajectoryStatus.ON_TRACK
        }
        return HydrationTrajectory(
            expectedByNowMl = expectedByNow,
            trajectoryRatio = ratio,
            trajectoryStatus = status
        )
    }

    fun computeReadinessForNextDive(
        targetMl: Double,
        consumedMl: Double,
        nowLocalTime: LocalTime,
        nextDiveLocalTime: LocalTime?,
        alcoholUnitsLast12h: Double,
        caffeineServingsLast8h: Double
    ): HydrationReadiness {
        val target = targetMl.coerceAtLeast(0.0)
        if (target <= 0.0) {
            return HydrationReadiness(
                hydrationDeficitMl = 0.0,
                nextDiveCatchUpMl = 0.0,
                nextDiveStatus = HydrationReadinessStatus.UNKNOWN
            )
        }

        val indirectModifierMl = indirectHydrationModifierMl(alcoholUnitsLast12h, caffeineServingsLast8h)
        // The alcohol and caffeine amount is added after clamping, so a diver ahead of pace can
        // still carry a deficit.
        val deficitNow = (expectedByTimeMl(target, nowLocalTime) - consumedMl.coerceAtLeast(0.0))
            .coerceAtLeast(0.0) + indirectModifierMl
        // Uses the current consumed amount, so the projection assumes nothing more is drunk before
        // the dive.
        val projectedDeficit = nextDiveLocalTime?.let { nextTime ->
            (expectedByTimeMl(target, nextTime) - consumedMl.coerceAtLeast(0.0))
                .coerceAtLeast(0.0) + indirectModifierMl
        } ?: 0.0

        // Without a dive time the current deficit is still reported, but readiness cannot be
        // judged.
        if (nextDiveLocalTime == null) {
            return HydrationReadiness(
                hydrationDeficitMl = deficitNow,
                nextDiveCatchUpMl = 0.0,
                nextDiveStatus = HydrationReadinessStatus.UNKNOWN
            )
        }

        // Example: target 3200 ml, dive at 14:00, 1200 ml drunk and one alcohol unit gives 400 +
        // 250 = 650 ml, so NOT_READY.
        val status = when {
            projectedDeficit <= readinessReadyDeficitMl -> HydrationReadinessStatus.READY
            projectedDeficit <= readinessBorderlineDeficitMl -> HydrationReadinessStatus.BORDERLINE
            else -> HydrationReadinessStatus.NOT_READY
        }

        return HydrationReadiness(
            hydrationDeficitMl = deficitNow,
            nextDiveCatchUpMl = projectedDeficit,
            nextDiveStatus = status
        )
    }

    // Extra fluid owed for recent alcohol and caffeine intake.
    private fun indirectHydrationModifierMl(
        alcoholUnitsLast12h: Double,
        caffeineServingsLast8h: Double
    ): Double {
        // Negative counts are clamped to zero; two units plus one serving give 500 + 150 = 650 ml.
        val alcoholPenalty = alcoholUnitsLast12h.coerceAtLeast(0.0) * alcoholIndirectMlPerUnit
        val caffeinePenalty = caffeineServingsLast8h.coerceAtLeast(0.0) * caffeineIndirectMlPerServing
        return alcoholPenalty + caffeinePenalty
    }

    private fun toGlasses(ml: Double): Int {
        if (ml <= 0.0) return 0
        // Glasses are 250 ml, rounded up, so 2600 ml is 11 glasses.
        return ceil(ml / 250.0).toInt()
    }

    private fun computeBmi(weightKg: Double?, heightCm: Double?): Double? {
        if (weightKg == null || heightCm == null) return null
        // A non-positive height would divide by zero or give a meaningless value; e.g. 80 kg at
        // 180 cm gives 80 / 3.24, about 24.7.
        if (heightCm <= 0.0) return null
        val meters = heightCm / 100.0
        return weightKg / (meters * meters)
    }
}
