package com.welvavo

import com.welvavo.BuhlmannModel.SurfaceState
import com.welvavo.BuhlmannModel.TissueSnapshot
import java.time.LocalDate

/**
 * Surface Risk Engine — transforms the Bühlmann surface gradient factor
 * (%GF) into a personalized surface risk score by applying penalties
 * for profile-level, dive-level and pre-dive risk factors.
 *
 * **Personalized risk formula:**
 * ```
 * PersonalizedRisk = BaseSurfaceGF × (1 + Σpenalties)
 * ```
 *
 * Penalty values are taken from [RiskFactorSettings].
 *
 * ## Risk thresholds
 * | Level | Personalised GF |
 * |---|---|
 * | LOW | < 50% |
 * | MODERATE | ≥ 50% and < 75% |
 * | HIGH | ≥ 75% and < 90% |
 * | VERY_HIGH | ≥ 90% |
 */
object SurfaceRiskEngine {

    // ── Threshold constants ───────────────────────────────────────────────────

    const val MODERATE_THRESHOLD = 0.50
    const val HIGH_THRESHOLD     = 0.75
    const val VERY_HIGH_THRESHOLD = 0.90

    // Private aliases used inside the engine.
    private const val THRESHOLD_MODERATE = MODERATE_THRESHOLD
    private const val THRESHOLD_HIGH     = HIGH_THRESHOLD
    private const val THRESHOLD_VERY_HIGH = VERY_HIGH_THRESHOLD

    // ── Risk level ────────────────────────────────────────────────────────────

    enum class RiskLevel { LOW, MODERATE, HIGH, VERY_HIGH }

    // ── Output models ─────────────────────────────────────────────────────────

    /**
     * Itemised breakdown of every penalty applied.  All values are fractions
     * summed into the multiplier `(1 + total)` applied to the base GF
     * (e.g. `0.15` = +15%).
     */
    data class PenaltyBreakdown(
        val age: Double          = 0.0,
        val bmi: Double          = 0.0,
        val sex: Double          = 0.0,
        val fitness: Double      = 0.0,
        val workload: Double     = 0.0,
        val thermal: Double      = 0.0,
        val smoking: Double      = 0.0,
        val pfo: Double          = 0.0,
        val dcsHistory: Double   = 0.0,
        val hydration: Double    = 0.0,
        val alcohol: Double      = 0.0
    ) {
        val total: Double get() = age + bmi + sex + fitness + workload + thermal + smoking + pfo + dcsHistory + hydration + alcohol
    }

    /**
     * Full surface risk result.
     *
     * @property surfaceGf         Base surface GF
     * @property personalizedRisk  Adjusted risk after all penalties
     * @property status            Risk tier
     * @property penalties         Full penalty breakdown
     * @property leadingTissue     Leading tissue index taken from the surface state
     */
    data class SurfaceRiskResult(
        val surfaceGf        : Double,
        val personalizedRisk : Double,
        val status           : RiskLevel,
        val penalties        : PenaltyBreakdown,
        val leadingTissue    : Int
    )

    data class PreDiveRiskContext(
        val hydrationDeficitMl: Double = 0.0,
        val alcoholUnitsLast12h: Double = 0.0,
        val caffeineServingsLast8h: Double = 0.0
    )

    /**
     * Parses the leading ISO date (first 10 characters) of [raw], or returns `null`
     * when it is missing, blank or not a valid date.
     */
    private fun parseIsoLocalDateOrNull(raw: String?): LocalDate? =
        raw?.trim()?.takeIf { it.isNotBlank() }?.let { s ->
            runCatching { LocalDate.parse(s.take(10)) }.getOrNull()
        }

    /**
     * Resolves the diver's age at [logDate], falling back to the trip start date
     * and then to today.
     */
    internal fun resolveAgeYears(
        profile: DiverProfile,
        trip: DiveTrip?,
        logDate: LocalDate? = null
    ): Int? {
        // Order of precedence: the dive's own date, then the parsed trip start date, then today.
        val reference = logDate
            ?: parseIsoLocalDateOrNull(trip?.startDate)
            ?: LocalDate.now()
        return profile.ageAt(reference)
    }

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * Computes the personalized surface risk for a completed [DiveLog].
     *
     * Pipeline:
     * 1. Run Bühlmann on dive profile → base surface GF
     * 2. Apply profile-level penalties (age / BMI / sex / fitness)
     * 3. Apply penalties for smoking / PFO / DCS history
     * 4. Apply dive-level penalties (workload / thermal comfort) and pre-dive penalties (hydration / alcohol)
     * 5. `personalizedRisk = baseSurfaceGF × (1 + totalPenalty)`
     *
     * @param dive    Completed dive
     * @param profile Diver profile supplying profile-level fields
     * @param trip    Optional trip — overrides profile fields if present
     * @return Full [SurfaceRiskResult], or `null` when no surface state can be computed
     */
    fun compute(
        dive: DiveLog,
        profile: DiverProfile,
        trip: DiveTrip? = null,
        settings: RiskFactorSettings = RiskFactorSettings.DEFAULT,
        preDiveContext: PreDiveRiskContext? = null
    ): SurfaceRiskResult? {
        // Surface pressure is stored in millibar; the model expects bar.
        val surfacePressure = dive.surfacePressure?.div(1000.0) ?: 1.01325
        // A missing pressure falls back to 1.01325 bar, one standard atmosphere. For example, a
        // stored 1013 mbar becomes 1.013 bar. A null surface state makes the whole result null.
        val base = BuhlmannModel.computeSurfaceState(
            samples = dive.samples,
            gasMixes = dive.gasMixes,
            pSurf = surfacePressure
        ) ?: return null
        // An unparseable or missing datetime yields null, so age falls back to the trip start or
        // today.
        val logDate = parseIsoLocalDateOrNull(dive.datetime)
        return applyPersonalFactors(
            base,
            profile,
            trip,
            dive.workload,
            dive.thermalComfort,
            settings,
            logDate,
            preDiveContext
        )
    }

    /**
     * Forward-simulates a planned dive and returns the personalized surface risk.
     */
    fun simulate(
        maxDepthM: Double,
        avgDepthM: Double,
        bottomTimeMin: Double,
        profile: DiverProfile,
        trip: DiveTrip? = null,
        workload: Workload = Workload.LIGHT,
        thermal: ThermalComfort = ThermalComfort.WARM,
        fO2: Double = 0.21,
        fHe: Double = 0.0,
        pSurf: Double = 1.01325,
        settings: RiskFactorSettings = RiskFactorSettings.DEFAULT,
        preDiveContext: PreDiveRiskContext? = null
    ): SurfaceRiskResult? {
        val initialState = BuhlmannModel.forwardSimulateMultiLevel(
            maxDepthM, avgDepthM, bottomTimeMin, null, fO2, fHe, pSurf
        ) ?: return null
        // No log date is passed, so age is taken at the trip start or today.
        return applyPersonalFactors(
            initialState.toSurfaceState(),
            profile,
            trip,
            workload,
            thermal,
            settings,
            preDiveContext = preDiveContext
        )
    }

    /**
     * Finds the maximum safe depth for a given dive duration and gas mix.
     *
     * Uses binary search between 1 m and 100 m for the depth where
     * [SurfaceRiskResult.personalizedRisk] reaches [targetRisk].
     */
    fun safeDepthLimit(
        bottomTimeMin: Double,
        profile: DiverProfile,
        trip: DiveTrip? = null,
        workload: Workload = Workload.LIGHT,
        thermal: ThermalComfort = ThermalComfort.WARM,
        fO2: Double = 0.21,
        fHe: Double = 0.0,
        pSurf: Double = 1.01325,
        targetRisk: Double = THRESHOLD_MODERATE
    ): Double? {
        // A non-positive bottom time yields null rather than a depth.
        if (bottomTimeMin <= 0) return null
        // Quick bounds check: is even a shallow 1m dive unsafe?
        val shallowRisk = simulate(1.0, 1.0, bottomTimeMin, profile, trip, workload, thermal, fO2, fHe, pSurf) ?: return null
        // Returning 0.0 means no depth from 1 m up meets the target for this bottom time.
        if (shallowRisk.personalizedRisk >= targetRisk) return 0.0

        // Is even a very deep 100m dive safe?
        val deepRisk = simulate(100.0, 100.0, bottomTimeMin, profile, trip, workload, thermal, fO2, fHe, pSurf)
        // A null deep result does not end the search; only a successful 100 m simulation below
        // target returns the upper bound.
        if (deepRisk != null && deepRisk.personalizedRisk < targetRisk) return 100.0

        var low = 1.0
        var high = 100.0
        repeat(20) {
            val mid = (low + high) / 2.0
            // Max and average depth are both mid, so every probe is a square profile. Default
            // settings and no pre-dive context apply, because this function takes no settings
            // argument.
            val res = simulate(mid, mid, bottomTimeMin, profile, trip, workload, thermal, fO2, fHe, pSurf)
            // A null simulation counts as unsafe and pulls the upper bound down, so failures bias
            // the search toward shallower depths.
            if (res != null && res.personalizedRisk < targetRisk) {
                low = mid
            } else {
                high = mid
            }
        }
        // Returns the last depth whose risk tested strictly below targetRisk. Twenty halvings of
        // the 1–100 m range leave a gap of about 99 / 2^20 ≈ 0.0001 m, so the result is just on
        // the safe side of the crossing.
        return low
    }

    /**
     * Forward-simulates a following dive using a pre-advanced tissue state
     * (e.g. after a surface interval).
     */
    fun simulateFromSnapshot(
        snapshot: TissueSnapshot,
        maxDepthM: Double,
        avgDepthM: Double,
        bottomTimeMin: Double,
        profile: DiverProfile,
        trip: DiveTrip? = null,
        workload: Workload = Workload.LIGHT,
        thermal: ThermalComfort = ThermalComfort.WARM,
        fO2: Double = 0.21,
        fHe: Double = 0.0,
        settings: RiskFactorSettings = RiskFactorSettings.DEFAULT,
        preDiveContext: PreDiveRiskContext? = null
    ): SurfaceRiskResult? {
        // The snapshot carries the tissue loading and the surface pressure of the earlier dive.
        val state = BuhlmannModel.forwardSimulateMultiLevel(
            maxDepthM, avgDepthM, bottomTimeMin, snapshot, fO2, fHe, snapshot.pSurf
        ) ?: return null
        return applyPersonalFactors(
            state.toSurfaceState(),
            profile,
            trip,
            workload,
            thermal,
            settings,
            preDiveContext = preDiveContext
        )
    }

    /**
     * Minimum surface interval for the given risk, as computed by [SurfaceIntervalCalculator].
     *
     * @param lastRisk The personalized risk at the end of the previous dive.
     * @return Minimum minutes to wait.
     */
    fun calculateMinimumSurfaceInterval(lastRisk: Double): Int {
        return SurfaceIntervalCalculator.minimumSurfaceIntervalMinutes(lastRisk)
    }

    /**
     * Iteratively recommends a surface interval after which the *next* dive
     * stays at or below moderate risk, by running the forward simulation.
     *
     * @param lastSnapshot Tissue state at the end of the previous dive.
     * @param profile Diver profile for personalized penalties.
     * @param nextMaxDepth Planned depth of the next dive.
     * @param nextAvgDepth Planned average depth of the next dive.
     * @param nextTime Planned duration of the next dive.
     * @param nextfO2 Oxygen fraction for the next dive.
     * @return Surface interval in minutes (at most 1440).
     */
    fun recommendSurfaceInterval(
        lastSnapshot: TissueSnapshot,
        profile: DiverProfile,
        nextMaxDepth: Double,
        nextAvgDepth: Double,
        nextTime: Double,
        nextfO2: Double,
        trip: DiveTrip? = null,
        settings: RiskFactorSettings = RiskFactorSettings.DEFAULT
    ): Int {
        // Workload, thermal comfort, date and pre-dive context are not passed, so startGf carries
        // only profile and trip penalties.
        val initialResult = applyPersonalFactors(lastSnapshot.toSurfaceState(), profile, trip, settings = settings)
        val startGf = initialResult.personalizedRisk
        val mathInterval = calculateMinimumSurfaceInterval(startGf)
        
        // 1. Check if the mathematical minimum is already safe
        val mathAdvanced = lastSnapshot.advanceAtSurface(mathInterval.toDouble())
        val mathResult = simulateFromSnapshot(
            mathAdvanced,
            nextMaxDepth,
            nextAvgDepth,
            nextTime,
            profile,
            trip,
            fO2 = nextfO2,
            settings = settings
        )
        
        // A null simulation returns mathInterval unchanged. The 0.50 limit is inclusive here, so a
        // risk of exactly 0.50 passes even though levelOf rates it MODERATE.
        if (mathResult == null || mathResult.personalizedRisk <= 0.50) {
            return mathInterval
        }
        
        // 2. If not safe, iterate in 10-minute increments up to 24 hours
        for (x in (mathInterval + 10)..1440 step 10) {
            // Each candidate advances from the original lastSnapshot by the full x minutes, not
            // from the previous candidate, so the steps do not accumulate.
            val advanced = lastSnapshot.advanceAtSurface(x.toDouble())
            val result = simulateFromSnapshot(
                advanced,
                nextMaxDepth,
                nextAvgDepth,
                nextTime,
                profile,
                trip,
                fO2 = nextfO2,
                settings = settings
            )
            if (result != null && result.personalizedRisk <= 0.50) {
                return x
            }
        }
        
        // Fallback to 24 hours if still not safe
        return 1440
    }
    /**
     * Minimum surface interval (in minutes) such that `personalizedRisk < [targetRisk]`.
     */
    fun surfaceIntervalMinutes(
        snapshot: TissueSnapshot,
        profile: DiverProfile,
        trip: DiveTrip? = null,
        workload: Workload = Workload.LIGHT,
        thermal: ThermalComfort = ThermalComfort.WARM,
        targetRisk: Double = THRESHOLD_MODERATE,
        maxMinutes: Int = 240,
        settings: RiskFactorSettings = RiskFactorSettings.DEFAULT
    ): Int {
        var current = snapshot
        // Tissues advance one minute per step and build on each other. Minute 0 is never tested,
        // so the result is at least 1. If the target is never met, maxMinutes is returned, which
        // is the same value as meeting it on the last minute.
        for (minute in 1..maxMinutes) {
            current = current.advanceAtSurface(1.0)
            val state = current.toSurfaceState()
            // Workload and thermal penalties apply at every minute, but there is no date or
            // pre-dive context, so age uses the trip start or today.
            val result = applyPersonalFactors(state, profile, trip, workload, thermal, settings)
            if (result.personalizedRisk < targetRisk) return minute
        }
        return maxMinutes
    }

    /**
     * Adjusts a stored raw surface GF (from Bühlmann) with current personal factors
     * to obtain the personalized risk and level.
     */
    fun adjustStoredRaw(
        surfaceGf: Double,
        profile: DiverProfile,
        trip: DiveTrip? = null,
        workload: Workload? = null,
        thermal: ThermalComfort? = null,
        settings: RiskFactorSettings = RiskFactorSettings.DEFAULT,
        preDiveContext: PreDiveRiskContext? = null
    ): Pair<Double, RiskLevel> {
        // Only the stored GF feeds the penalty step. The 16-entry array just holds that value in
        // its first slot, and the leading tissue is 0.
        val state = SurfaceState(DoubleArray(16) { if (it == 0) surfaceGf else 0.0 }, 0, surfaceGf)
        val result = applyPersonalFactors(state, profile, trip, workload, thermal, settings, preDiveContext = preDiveContext)
        return Pair(result.personalizedRisk, result.status)
    }

    /**
     * Applies personal risk factors to an arbitrary surface state.
     */
    fun applyPersonalFactorsPublic(
        state: SurfaceState,
        profile: DiverProfile,
        trip: DiveTrip? = null,
        workload: Workload? = null,
        comfort: ThermalComfort? = null,
        date: LocalDate? = null,
        settings: RiskFactorSettings = RiskFactorSettings.DEFAULT,
        context: PreDiveRiskContext? = null
    ): SurfaceRiskResult = applyPersonalFactors(
        state,
        profile,
        trip,
        workload,
        comfort,
        settings,
        date,
        context
    )

    // ── Internal helpers ──────────────────────────────────────────────────────


    private fun applyPersonalFactors(
        state: SurfaceState,
        profile: DiverProfile,
        trip: DiveTrip? = null,
        workload: Workload? = null,
        thermalComfort: ThermalComfort? = null,
        settings: RiskFactorSettings = RiskFactorSettings.DEFAULT,
        logDate: LocalDate? = null,
        preDiveContext: PreDiveRiskContext? = null
    ): SurfaceRiskResult {
        val base = state.surfaceGf
        val age          = resolveAgeYears(profile, trip, logDate)
        // Each trip field overrides its profile field on its own; a null trip value falls back to
        // the profile for that field only.
        val weightKg     = trip?.weightKg     ?: profile.weightKg
        val heightCm     = trip?.heightCm     ?: profile.heightCm
        val bmi           = computeBmi(weightKg, heightCm)
        val resolvedSex  = trip?.biologicalSex ?: profile.biologicalSex
        val fitness       = trip?.fitnessLevel  ?: profile.fitnessLevel

        // The bounds are strict and only one tier applies: 50 gets age40, 51 gets age50, and 40
        // gets nothing. A null age adds no penalty.
        val agePenalty      = when {
            age == null        -> 0.0
            age > 50     -> settings.age50
            age > 40     -> settings.age40
            else               -> 0.0
        }
        // Exactly 30.0 gets bmi28 and exactly 28.0 gets nothing. A missing weight or height adds
        // no penalty.
        val bmiPenalty       = when {
            bmi == null  -> 0.0
            bmi > 30.0   -> settings.bmi30
            bmi > 28.0   -> settings.bmi28
            else         -> 0.0
        }
        val sexPenalty       = when (resolvedSex) {
            BiologicalSex.FEMALE -> settings.sexFemale
            else -> 0.0
        }
        val fitnessPenalty   = when (fitness) {
            FitnessLevel.SEDENTARY -> settings.fitnessSedentary
            FitnessLevel.ATHLETE   -> settings.fitnessAthlete
            else -> 0.0
        }
        val workloadPenalty  = when (workload) {
            Workload.HEAVY    -> settings.workloadHeavy
            Workload.MODERATE -> settings.workloadModerate
            else      -> 0.0
        }
        val thermalPenalty    = when (thermalComfort) {
            ThermalComfort.COLD    -> settings.thermalCold
            ThermalComfort.CHILLED -> settings.thermalChilled
            // Any other comfort level, or none — no penalty
            else   -> 0.0
        }
        val smokingPenalty = when (trip?.smokingStatus ?: profile.smokingStatus) {
            SmokingStatus.YES -> settings.smokingYes
            else -> 0.0
        }
        val pfoPenalty       = when (trip?.pfoStatus ?: profile.pfoStatus) {
            PfoStatus.YES      -> settings.pfoYes
            PfoStatus.NOT_SURE -> settings.pfoNotSure
            else               -> 0.0
        }
        val dcsHistoryPenalty = when (trip?.dcsHistory ?: profile.dcsHistory) {
            DcsHistory.YES -> settings.dcsHistoryYes
            else           -> 0.0
        }
        // A negative deficit is clamped to zero. The bounds are strict, so exactly 250 ml adds
        // nothing and 1000 ml gets the moderate penalty.
        val hydrationDeficitMl = preDiveContext?.hydrationDeficitMl?.coerceAtLeast(0.0) ?: 0.0
        val hydrationPenalty = when {
            hydrationDeficitMl > HYDRATION_DEFICIT_SEVERE_ML -> settings.hydrationBehindSevere
            hydrationDeficitMl > HYDRATION_DEFICIT_MODERATE_ML -> settings.hydrationBehindModerate
            hydrationDeficitMl > HYDRATION_DEFICIT_MILD_ML -> settings.hydrationBehindMild
            else -> 0.0
        }
        // Negative units are clamped to zero. These bounds are inclusive: 1.0 unit is low and 3.0
        // is high.
        val alcoholUnits = preDiveContext?.alcoholUnitsLast12h?.coerceAtLeast(0.0) ?: 0.0
        val alcoholPenalty = when {
            alcoholUnits >= 3.0 -> settings.alcoholHigh
            alcoholUnits >= 1.0 -> settings.alcoholLow
            else -> 0.0
        }

        val breakdown = PenaltyBreakdown(
            age         = agePenalty,
            bmi         = bmiPenalty,
            sex         = sexPenalty,
            fitness     = fitnessPenalty,
            workload    = workloadPenalty,
            thermal      = thermalPenalty,
            smoking     = smokingPenalty,
            pfo         = pfoPenalty,
            dcsHistory  = dcsHistoryPenalty,
            hydration   = hydrationPenalty,
            alcohol     = alcoholPenalty
        )

        // Worked example: base 0.60 with penalties 0.15 + 0.10 gives 0.60 × 1.25 = 0.75, which is
        // HIGH.
        val personalizedRisk = base * (1.0 + breakdown.total)
        return SurfaceRiskResult(
            surfaceGf        = base,
            personalizedRisk = personalizedRisk,
            status           = levelOf(personalizedRisk),
            penalties        = breakdown,
            leadingTissue    = state.leadingTissue
        )
    }

    /**
     * Each threshold is inclusive from below: 0.75 is HIGH and 0.7499 is MODERATE.
     */
    fun levelOf(personalizedRisk: Double): RiskLevel = when {
        personalizedRisk >= THRESHOLD_VERY_HIGH -> RiskLevel.VERY_HIGH
        personalizedRisk >= THRESHOLD_HIGH      -> RiskLevel.HIGH
        personalizedRisk >= THRESHOLD_MODERATE   -> RiskLevel.MODERATE
        else                                    -> RiskLevel.LOW
    }

    // ── BMI helper ────────────────────────────────────────────────────────────

    private fun computeBmi(weightKg: Double?, heightCm: Double?): Double? {
        if (weightKg == null || heightCm == null) return null
        // Guards against division by zero. For example, 80 kg at 180 cm gives 80 / 1.8² ≈ 24.7.
        if (heightCm <= 0) return null
        val heightM = heightCm / 100.0
        return weightKg / (heightM * heightM)
    }

    private const val HYDRATION_DEFICIT_MILD_ML = 250.0
    private const val HYDRATION_DEFICIT_MODERATE_ML = 600.0
    private const val HYDRATION_DEFICIT_SEVERE_ML = 1_000.0

}
