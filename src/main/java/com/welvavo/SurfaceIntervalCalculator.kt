package com.welvavo

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlin.math.max

/**
 * Calcola il tempo minimo di superficie raccomandato prima della prossima immersione
 * basandosi sul risk score residuo della sessione precedente.
 *
 * La raccomandazione finale considera sicurezza base, recupero tissutale
 * e rischio simulato di un'eventuale immersione successiva, con un limite
 * massimo di ricerca.
 *
 * ── Soglie di sicurezza per rischio residuo ───────────────────────────────
 *   - STANDARD_MODEL_BASED: < 0.5 → 30, 0.5-0.75 → 45, 0.75-0.9 → 90, ≥ 0.9 → 180 minuti
 *   - CONSERVATIVE_TABLE:   < 0.5 → 60, 0.5-0.75 → 90, 0.75-0.9 → 120, ≥ 0.9 → 240 minuti
 *
 * ── Modello tissutale ───────────────────────────────────────────────────────
 * Usato per stimare il recupero tissutale in superficie e per determinare se una
 * eventuale prossima immersione pianificata aumenterebbe il rischio.
 */
object SurfaceIntervalCalculator {

    /**
     * The next-dive search limit is also reported as maxSearchMinutes and is the threshold for
     * capped.
     */
    private const val DEFAULT_NEXT_DIVE_SEARCH_MAX_MIN = 1440
    private const val DEFAULT_RECOVERY_SEARCH_MAX_MIN = 240

    enum class SurfaceIntervalPolicy {
        STANDARD_MODEL_BASED,
        CONSERVATIVE_TABLE,
    }

    enum class SurfaceIntervalBasis {
        ACTUAL_TISSUE_SNAPSHOT,
        ESTIMATED_FROM_LOGGED_DEPTH_DURATION,
        ESTIMATED_FROM_PLANNED_PROFILE,
    }

    enum class SurfaceIntervalReason {
        SAFETY_FLOOR,
        TISSUE_RECOVERY,
        NEXT_DIVE_RISK,
    }

    data class NextDivePlan(
        val maxDepthM: Double,
        val avgDepthM: Double,
        val timeMin: Double,
        val fO2: Double = 0.21,
    )

    data class SurfaceIntervalResult(
        val absoluteMinimumMinutes: Int,
        val recoveryBasedMinutes: Int,
        val nextDiveAdjustedMinutes: Int?,
        val recommendedMinutes: Int,
        val limitingReason: SurfaceIntervalReason,
        val basis: SurfaceIntervalBasis,
        val capped: Boolean,
        val maxSearchMinutes: Int,
    )

    fun elapsedMinutesSince(lastDiveTime: String): Double? {
        return try {
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
            // Only the first 19 characters are read, so fractional seconds and any offset or zone
            // are ignored. The time is taken as local. Shorter or differently shaped strings end
            // up as null through the catch.
            val lastDiveLdt = LocalDateTime.parse(lastDiveTime.take(19), formatter)
            // Partial minutes are truncated, and a time in the future gives a negative value.
            val elapsed = ChronoUnit.MINUTES.between(lastDiveLdt, LocalDateTime.now())
            elapsed.toDouble()
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Minuti trascorsi in superficie da un LocalDateTime.
     */
    fun elapsedMinutesSince(lastDiveTime: LocalDateTime): Double {
        val now = LocalDateTime.now()
        return java.time.temporal.ChronoUnit.MINUTES.between(lastDiveTime, now).toDouble()
    }

    fun elapsedHoursSince(lastDiveTime: String): Double? {
        // A null from an unparsable string carries through unchanged.
        return elapsedMinutesSince(lastDiveTime)?.div(60.0)
    }

    /**
     * Ore trascorse in superficie da un LocalDateTime.
     */
    fun elapsedHoursSince(lastDiveTime: LocalDateTime): Double {
        return elapsedMinutesSince(lastDiveTime) / 60.0
    }

    /**
     * Giorni calendario trascorsi da lastDiveTime a oggi.
     */
    fun elapsedDaysSince(lastDiveTime: LocalDateTime): Int {
        // This counts complete 24-hour periods, not date changes. From 23:00 one day to 08:00 the
        // next it gives 0.
        return java.time.temporal.ChronoUnit.DAYS.between(lastDiveTime, LocalDateTime.now()).toInt()
    }

    /**
     * Calcola il surface interval minimo di sicurezza in minuti.
     *
     * Usa la tabella basata sul rischio residuo, con soglie diverse a seconda della policy.
     *
     * @param previousRisk Risk score della sessione precedente (0.0-1.0)
     * @param policy       Tabella di soglie da applicare
     * @return Minuti minimi di superficie prima della prossima immersione
     */
    fun minimumSafetyFloorByRiskLevel(previousRisk: Double, policy: SurfaceIntervalPolicy): Int {
        val risk = previousRisk
        return when (policy) {
            // Lower bounds are inclusive, so 0.75 gives 90 minutes here. NaN fails every
            // comparison and falls into the lowest tier. Values outside 0–1 take the nearest end
            // tier.
            SurfaceIntervalPolicy.STANDARD_MODEL_BASED -> when {
                risk >= 0.90 -> 180
                risk >= 0.75 -> 90
                risk >= 0.50 -> 45
                else -> 30
            }
            SurfaceIntervalPolicy.CONSERVATIVE_TABLE -> when {
                risk >= 0.90 -> 240
                risk >= 0.75 -> 120
                risk >= 0.50 -> 90
                else -> 60
            }
        }
    }

    /**
     * This always uses the conservative table, whatever policy calculate would use.
     */
    fun minimumSurfaceIntervalMinutes(previousRisk: Double): Int {
        return minimumSafetyFloorByRiskLevel(previousRisk, SurfaceIntervalPolicy.CONSERVATIVE_TABLE)
    }

    fun calculate(
        previousSnapshot: BuhlmannModel.TissueSnapshot,
        previousRisk: Double,
        profile: DiverProfile,
        settings: RiskFactorSettings,
        policy: SurfaceIntervalPolicy,
        basis: SurfaceIntervalBasis,
        workload: Workload = Workload.LIGHT,
        thermal: ThermalComfort = ThermalComfort.WARM,
        nextDivePlan: NextDivePlan? = null,
        trip: DiveTrip? = null,
    ): SurfaceIntervalResult {
        val safetyFloor = minimumSafetyFloorByRiskLevel(previousRisk, policy)
        // Recovery is searched only up to 240 minutes, and reaching that limit does not set
        // capped.
        val recoveryBased = SurfaceRiskEngine.surfaceIntervalMinutes(
            previousSnapshot, profile, trip, workload, thermal,
            maxMinutes = DEFAULT_RECOVERY_SEARCH_MAX_MIN,
            settings = settings,
        )
        val nextDiveAdjusted = nextDivePlan?.let { plan ->
            nextDiveAdjustedSurfaceInterval(
                previousSnapshot = previousSnapshot,
                profile = profile,
                plan = plan,
                trip = trip,
                settings = settings,
                minimumMinutes = safetyFloor,
                maxMinutes = DEFAULT_NEXT_DIVE_SEARCH_MAX_MIN,
            )
        }
        // La ricerca ha raggiunto il limite massimo senza trovare un intervallo sicuro
        val capped = nextDiveAdjusted != null && nextDiveAdjusted >= DEFAULT_NEXT_DIVE_SEARCH_MAX_MIN
        // A missing plan counts as 0, so only the floor and recovery compete. Example: floor 45,
        // recovery 70, next dive 55 gives 70.
        val recommended = max(safetyFloor, max(recoveryBased, nextDiveAdjusted ?: 0))
        // Ties go to NEXT_DIVE_RISK first, then TISSUE_RECOVERY. The next-dive value never falls
        // below the floor, so SAFETY_FLOOR is reported only when there is no plan.
        val reason = when {
            nextDiveAdjusted != null && recommended == nextDiveAdjusted -> SurfaceIntervalReason.NEXT_DIVE_RISK
            recommended == recoveryBased -> SurfaceIntervalReason.TISSUE_RECOVERY
            else -> SurfaceIntervalReason.SAFETY_FLOOR
        }
        return SurfaceIntervalResult(
            absoluteMinimumMinutes = safetyFloor,
            recoveryBasedMinutes = recoveryBased,
            nextDiveAdjustedMinutes = nextDiveAdjusted,
            recommendedMinutes = recommended,
            limitingReason = reason,
            basis = basis,
            capped = capped,
            maxSearchMinutes = DEFAULT_NEXT_DIVE_SEARCH_MAX_MIN,
        )
    }

    /**
     * Cerca, a passi di 10 minuti a partire da minimumMinutes, il primo intervallo di superficie
     * dopo il quale l'immersione pianificata ha un rischio personalizzato ≤ 0.5.
     * Restituisce maxMinutes se nessun intervallo entro il limite è sufficiente.
     */
    private fun nextDiveAdjustedSurfaceInterval(
        previousSnapshot: BuhlmannModel.TissueSnapshot,
        profile: DiverProfile,
        plan: NextDivePlan,
        trip: DiveTrip?,
        settings: RiskFactorSettings,
        minimumMinutes: Int,
        maxMinutes: Int,
    ): Int {
        val immediate = previousSnapshot.advanceAtSurface(minimumMinutes.toDouble())
        val immediateResult = SurfaceRiskEngine.simulateFromSnapshot(
            snapshot = immediate,
            maxDepthM = plan.maxDepthM,
            avgDepthM = plan.avgDepthM,
            bottomTimeMin = plan.timeMin,
            profile = profile,
            trip = trip,
            fO2 = plan.fO2,
            settings = settings,
        )
        // The planned dive is first tried right at the floor. A null simulation here returns the
        // floor, the same as an acceptable risk.
        if (immediateResult == null || immediateResult.personalizedRisk <= 0.5) return minimumMinutes

        // Candidates run floor+10, floor+20, … up to maxMinutes. With a floor of 45 they are 55,
        // 65, … 1435, so 1440 is never tested and is only returned as the fallback.
        for (t in (minimumMinutes + 10)..maxMinutes step 10) {
            // Each candidate advances the starting snapshot by the full interval t, not by 10
            // minutes from the previous candidate.
            val snapshot = previousSnapshot.advanceAtSurface(t.toDouble())
            val result = SurfaceRiskEngine.simulateFromSnapshot(
                snapshot = snapshot,
                maxDepthM = plan.maxDepthM,
                avgDepthM = plan.avgDepthM,
                bottomTimeMin = plan.timeMin,
                profile = profile,
                trip = trip,
                fO2 = plan.fO2,
                settings = settings,
            )
            // Inside the loop a null result does not end the search; only a risk ≤ 0.5 does.
            if (result != null && result.personalizedRisk <= 0.5) return t
        }
        // This fallback is also returned when a candidate passes exactly at maxMinutes, so both
        // cases give the same value and both set capped in calculate.
        return maxMinutes
    }

    /**
     * Surface interval minimo basato su snapshot tissutale reale + immersione successiva.
     *
     * Usa il snapshot persistito della sessione precedente (stato reale dei compartimenti)
     * e delega il calcolo a SurfaceRiskEngine con i parametri dell'immersione successiva.
     *
     * @param previousSnapshot  Stato tissutale reale al termine della sessione precedente.
     * @param nextDiveMaxDepthM Profondità massima della sessione successiva.
     * @param nextDiveAvgDepthM Profondità media della sessione successiva.
     * @param nextDiveTimeMin   Durata della sessione successiva.
     * @param nextDivefO2       FO₂ della sessione successiva (default: aria 21%).
     * @return Minuti minimi di superficie prima della prossima immersione.
     */
    fun recommendedSurfaceIntervalMinutes(
        previousSnapshot: BuhlmannModel.TissueSnapshot,
        profile: DiverProfile,
        nextDiveMaxDepthM: Double,
        nextDiveAvgDepthM: Double,
        nextDiveTimeMin: Double,
        nextDivefO2: Double = 0.21,
        trip: DiveTrip? = null,
        settings: RiskFactorSettings = RiskFactorSettings.DEFAULT,
    ): Int {
        // No risk-based floor from this class is applied here.
        return SurfaceRiskEngine.recommendSurfaceInterval(
            lastSnapshot = previousSnapshot,
            profile = profile,
            nextMaxDepth = nextDiveMaxDepthM,
            nextAvgDepth = nextDiveAvgDepthM,
            nextTime = nextDiveTimeMin,
            nextfO2 = nextDivefO2,
            trip = trip,
            settings = settings,
        )
    }

    /**
     * Surface interval minimo per portare il rischio tissutale ≤ targetRisk partendo da
     * un snapshot reale della sessione precedente.
     * A differenza di [recommendedSurfaceIntervalMinutes], non considera una immersione successiva.
     *
     * @param previousSnapshot Stato tissutale reale al termine della sessione precedente.
     * @param targetRisk       Soglia di rischio target (default 0.5).
     */
    fun surfaceIntervalToTargetRisk(
        previousSnapshot: BuhlmannModel.TissueSnapshot,
        profile: DiverProfile,
        targetRisk: Double = 0.5,
        trip: DiveTrip? = null,
        maxMinutes: Int = 240,
        settings: RiskFactorSettings = RiskFactorSettings.DEFAULT,
    ): Int {
        // Workload and thermal are not passed here, unlike in calculate.
        return SurfaceRiskEngine.surfaceIntervalMinutes(
            snapshot = previousSnapshot,
            profile = profile,
            trip = trip,
            targetRisk = targetRisk,
            maxMinutes = maxMinutes,
            settings = settings,
        )
    }
}
