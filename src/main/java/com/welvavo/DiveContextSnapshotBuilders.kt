/*
 * Builds point-in-time snapshot records for a dive: biometrics merged from trip and profile, sea
 * and weather conditions from a briefing day header, the planned dive's parameters, hydration
 * state from HydrationDomain, and recovery compliance that compares the real surface interval with
 * a model-based minimum. The object holds no state, so the builders can be called in any order.
 * Each builder stamps capturedAt with nowUtcIso(). The private parsers turn dive date strings and
 * clock-time text into java.time values. Recovery compliance replays the earlier planned dives
 * through BuhlmannModel and hands the result to SurfaceIntervalCalculator. Missing or unparseable
 * inputs lead to null fields or a null snapshot, because parsing is wrapped in runCatching.
 */
package com.welvavo

import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

object DiveContextSnapshotBuilders {

    /**
     * Every trip value that is set wins over the profile value, even when the profile also has
     * one. Birth date and the default gradient factors come only from the profile. A null trip and
     * a null profile give a snapshot with every personal field null and source PROFILE.
     */
    fun buildBiometricsSnapshot(
        diveDateTime: String,
        profile: DiverProfile?,
        trip: DiveTrip?
    ): DiveBiometricsSnapshot {
        val weightKg = trip?.weightKg ?: profile?.weightKg
        val heightCm = trip?.heightCm ?: profile?.heightCm
        val fitnessLevel = trip?.fitnessLevel?.name ?: profile?.fitnessLevel?.name
        val bmi = computeBmi(weightKg, heightCm)
        val diveDate = parseDiveLocalDate(diveDateTime)
        // Age is null when the profile has no birth date or when diveDateTime cannot be parsed
        // into a date.
        val age = computeAgeAtDive(profile?.birthDate, diveDate)

        // PROFILE when the trip overrides nothing, TRIP_OVERRIDE when it overrides every field, MIXED otherwise
        val source = when {
            // A null trip makes every safe call null, so this branch is skipped and the label is
            // PROFILE. For example, a trip that sets only weightKg lands here and is labelled
            // MIXED, while a trip that sets all seven fields is labelled TRIP_OVERRIDE.
            trip?.weightKg != null || trip?.heightCm != null || trip?.fitnessLevel != null ||
            trip?.biologicalSex != null || trip?.smokingStatus != null ||
            trip?.pfoStatus != null || trip?.dcsHistory != null -> {
                if (trip != null && trip.weightKg != null && trip.heightCm != null && trip.fitnessLevel != null &&
                    trip.biologicalSex != null && trip.smokingStatus != null &&
                    trip.pfoStatus != null && trip.dcsHistory != null
                ) "TRIP_OVERRIDE" else "MIXED"
            }
            else -> "PROFILE"
        }

        return DiveBiometricsSnapshot(
            capturedAt         = nowUtcIso(),
            source             = source,
            tripIdAtCapture    = trip?.id,
            birthDate          = profile?.birthDate,
            ageAtDiveYears     = age,
            heightCm           = heightCm,
            weightKg           = weightKg,
            bmi                = bmi,
            biologicalSex      = (trip?.biologicalSex ?: profile?.biologicalSex)?.name,
            fitnessLevel       = fitnessLevel,
            smokingStatus      = (trip?.smokingStatus ?: profile?.smokingStatus)?.name,
            pfoStatus          = (trip?.pfoStatus ?: profile?.pfoStatus)?.name,
            dcsHistory         = (trip?.dcsHistory ?: profile?.dcsHistory)?.name,
            defaultGfLow       = profile?.defaultGfLow,
            defaultGfHigh      = profile?.defaultGfHigh
        )
    }

    /**
     * The header values are copied as they are, nulls included; only a missing briefing day yields
     * no snapshot.
     */
    fun buildEnvironmentSnapshot(briefingDay: BriefingDay?): DiveEnvironmentSnapshot? {
        briefingDay ?: return null
        return DiveEnvironmentSnapshot(
            capturedAt            = nowUtcIso(),
            source                = "BRIEFING_HEADER",
            briefingDayId         = briefingDay.id,
            headerLatitude        = briefingDay.headerLatitude,
            headerLongitude       = briefingDay.headerLongitude,
            waveHeightM           = briefingDay.headerWaveHeightM,
            waveDirectionDeg      = briefingDay.headerWaveDirectionDeg,
            currentVelocityMs     = briefingDay.headerCurrentVelocityMs,
            currentDirectionDeg   = briefingDay.headerCurrentDirectionDeg,
            windSpeedKt           = briefingDay.headerWindSpeedKt,
            windGustKt            = briefingDay.headerWindGustKt,
            windDirectionDeg      = briefingDay.headerWindDirectionDeg,
            waterTempC            = briefingDay.headerWaterTempC,
            airTempC              = briefingDay.headerAirTempC
        )
    }

    /**
     * Both briefing records are required. The text fields are converted leniently: a blank site
     * name or buddy becomes null, and a depth of "18" becomes 18.0, while text that is not a
     * number becomes null instead of throwing.
     */
    fun buildPlannedSnapshot(briefingDay: BriefingDay?, briefingDive: BriefingDive?): DivePlannedSnapshot? {
        briefingDay ?: return null
        briefingDive ?: return null
        return DivePlannedSnapshot(
            capturedAt          = nowUtcIso(),
            briefingDayId       = briefingDay.id,
            briefingDiveId      = briefingDive.id,
            siteName            = briefingDive.siteName.ifBlank { null },
            latitude            = briefingDive.latitude,
            longitude           = briefingDive.longitude,
            plannedDepthM       = briefingDive.maxDepthM.toDoubleOrNull(),
            plannedTimeMin      = briefingDive.timeMin.toIntOrNull(),
            plannedSacLMin      = briefingDive.estimatedSacLMin,
            plannedO2Percent    = briefingDive.o2Percent.toIntOrNull(),
            plannedWorkload     = briefingDive.workload.name,
            plannedThermalComfort = briefingDive.thermalComfort.name,
            plannedBuddy        = briefingDive.buddy.ifBlank { null }
        )
    }

    /**
     * Bottom minutes and heat hours fall back to 0 without a briefing day.
     * HydrationDomain.summarize may return null, which leaves every engine-derived field null;
     * consumedMl then still records the value passed in.
     */
    fun buildHydrationSnapshot(
        profile: DiverProfile?,
        trip: DiveTrip?,
        briefingDay: BriefingDay?,
        consumedMl: Double,
        consumedGlasses: Int? = null
    ): DiveHydrationSnapshot {
        val diveMinutes = briefingDay?.let { HydrationDomain.totalPlannedBottomMinutes(it.dives) } ?: 0
        val heatHours = briefingDay?.let { estimateHeatExposureHours(it) } ?: 0.0

        val summary = HydrationDomain.summarize(
            profile = profile,
            trip = trip,
            totalBottomMinutes = diveMinutes,
            heatExposureHours = heatHours,
            consumedMl = consumedMl
        )

        // An explicit glass count from the caller takes precedence over the count the summary
        // derives.
        val effectiveGlasses = consumedGlasses ?: summary?.consumedGlasses

        // The device's local clock is used, not the dive's own time, so the snapshot describes the
        // moment of evaluation.
        val now = LocalDateTime.now()
        val nowTime = now.toLocalTime()
        val currentTimeStr = nowTime.format(DateTimeFormatter.ofPattern("HH:mm"))

        // Only dives with status PLANNED are considered, ordered by their order field rather than
        // by start time.
        val plannedDives = briefingDay?.dives
            ?.asSequence()
            ?.filter { it.status == BriefingDiveStatus.PLANNED }
            ?.sortedBy { it.order }
            ?.toList()
            .orEmpty()

        // First planned dive that has not started yet; dives without a date are taken as today
        val nextPlanned = plannedDives.firstOrNull { dive ->
            val diveTime = parseBriefingTime(dive.startTimeLocal) ?: return@firstOrNull false
            // A date that fails to parse also falls back to today, just like a blank one.
            val diveDate = dive.dateLocal
                .takeIf { it.isNotBlank() }
                ?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
                ?: now.toLocalDate()
            // A dive starting exactly now still counts as upcoming, because only start times
            // strictly before now are skipped.
            !diveDate.atTime(diveTime).isBefore(now)
        }

        // When every planned dive has already started, the first planned dive's time is used
        // instead. For example, with dives at 08:00 and 11:00 and the clock at 14:00, nextPlanned
        // is null and the reported time is 08:00.
        val nextPlannedTime = nextPlanned?.let { parseBriefingTime(it.startTimeLocal) }
            ?: plannedDives.firstOrNull()?.let { parseBriefingTime(it.startTimeLocal) }
        val nextPlannedTimeStr = nextPlannedTime?.format(DateTimeFormatter.ofPattern("HH:mm"))

        val trajectory = summary?.let {
            HydrationDomain.computeTrajectory(it.contextualTargetMl, it.consumedMl, nowTime)
        }
        // A missing alcohol or caffeine count is passed to the readiness calculation as 0.0. The
        // snapshot fields further down keep those counts as null.
        val readiness = summary?.let {
            HydrationDomain.computeReadinessForNextDive(
                targetMl                     = it.contextualTargetMl,
                consumedMl                   = consumedMl,
                nowLocalTime                 = nowTime,
                nextDiveLocalTime            = nextPlannedTime,
                alcoholUnitsLast12h          = briefingDay?.alcoholUnitsLast12h ?: 0.0,
                caffeineServingsLast8h       = briefingDay?.caffeineServingsLast8h ?: 0.0
            )
        }

        return DiveHydrationSnapshot(
            capturedAt                  = nowUtcIso(),
            source                      = "HYDRATION_ENGINE",
            baselineMl                  = summary?.baselineMl,
            diveLoadMl                  = summary?.diveLoadMl,
            heatLoadMl                  = summary?.heatLoadMl,
            contextualTargetMl          = summary?.contextualTargetMl,
            consumedMl                  = summary?.consumedMl ?: consumedMl,
            remainingMl                 = summary?.remainingMl,
            completionPercent           = summary?.completionPercent,
            targetGlasses               = summary?.targetGlasses,
            consumedGlasses             = effectiveGlasses,
            expectedByNowMl             = trajectory?.expectedByNowMl,
            trajectoryRatio             = trajectory?.trajectoryRatio,
            trajectoryStatus            = trajectory?.trajectoryStatus?.name,
            hydrationDeficitMl          = readiness?.hydrationDeficitMl,
            nextDiveCatchUpMl           = readiness?.nextDiveCatchUpMl,
            nextDiveStatus              = readiness?.nextDiveStatus?.name,
            evaluationTimeLocal         = currentTimeStr,
            plannedDiveStartTimeLocal   = nextPlannedTimeStr,
            alcoholUnitsLast12h         = briefingDay?.alcoholUnitsLast12h,
            caffeineServingsLast8h      = briefingDay?.caffeineServingsLast8h,
            usesTripOverride            = summary?.usesTripOverride,
            bmiAdjusted                 = summary?.bmiAdjusted
        )
    }

    /**
     * The two-digit pattern is tried first, and the one-digit-hour pattern covers inputs such as
     * "7:30". Anything else, including seconds, yields null.
     */
    private fun parseBriefingTime(raw: String): LocalTime? {
        val clean = raw.trim()
        if (clean.isBlank()) return null
        return runCatching {
            LocalTime.parse(clean, DateTimeFormatter.ofPattern("HH:mm"))
        }.getOrElse {
            runCatching { LocalTime.parse(clean, DateTimeFormatter.ofPattern("H:mm")) }.getOrNull()
        }
    }

    /**
     * A snapshot is produced only when the briefing day and dive are known, the dive is not the
     * first one of the day, and the logged datetime parses. Otherwise the result is null.
     */
    fun buildRecoveryComplianceSnapshot(
        actualDive: DiveLog,
        briefingDay: BriefingDay?,
        briefingDive: BriefingDive?,
        allDives: List<DiveLog>,
        profile: DiverProfile?,
        settings: RiskFactorSettings,
        policy: SurfaceIntervalCalculator.SurfaceIntervalPolicy = SurfaceIntervalCalculator.SurfaceIntervalPolicy.STANDARD_MODEL_BASED
    ): DiveRecoveryComplianceSnapshot? {
        val day = briefingDay ?: return null
        val dive = briefingDive ?: return null
        // This is the current dive's position in day.dives. Requiring it to be above zero rejects
        // both the first dive and a dive not found in the list, where indexOfFirst returns -1.
        val previousIndex = day.dives.indexOfFirst { it.id == dive.id }.takeIf { it > 0 } ?: return null
        val diveStart = parseDiveLocalDateTime(actualDive.datetime) ?: return null
        val previousDive = day.dives.getOrNull(previousIndex - 1) ?: return null

        // The current dive's index is passed, so the simulation replays every planned dive before
        // it.
        val recovery = computeBriefingSurfaceInterval(
            dives = day.dives,
            idx = previousIndex,
            profile = profile,
            settings = settings,
            policy = policy
        )

        // Latest logged dive linked to the previous planned dive, if any
        val linkedPrevious = allDives
            .asSequence()
            .filter { it.deletedAt == null && it.id != actualDive.id }
            .filter {
                // Deleted logs and the dive being evaluated are excluded. Among the several logs
                // linked to the same planned dive, the one with the latest start wins, and logs
                // with unparseable dates rank as LocalDateTime.MIN.
                it.linkedBriefingDayId == day.id &&
                it.linkedBriefingDiveId == previousDive.id
            }
            .maxByOrNull { parseDiveLocalDateTime(it.datetime) ?: LocalDateTime.MIN }

        // The actual end is the linked log's start plus its divetime in seconds. If there is no
        // linked log, or its datetime does not parse, the planned start of the previous dive on
        // the current dive's date plus its planned minutes is used instead.
        val previousDiveEnd = linkedPrevious?.let { link ->
            val previousStart = parseDiveLocalDateTime(link.datetime) ?: return@let null
            previousStart.plusSeconds(link.divetime.toLong())
        } ?: plannedDiveEndOnDate(previousDive, diveStart.toLocalDate())

        // For example, an end at 10:00 and a start at 11:05 give 65 minutes. Overlaps clamp to 0
        // instead of going negative.
        val actualInterval = previousDiveEnd?.let { endDive ->
            Duration.between(endDive, diveStart).toMinutes().toInt().coerceAtLeast(0)
        }

        val minimumRequired = recovery?.let { result ->
            result.absoluteMinimumMinutes
        }

        // Null means compliance is unknown, because the minimum or the actual interval could not
        // be determined. It does not mean compliant.
        val isViolation = if (minimumRequired != null && actualInterval != null) {
            actualInterval < minimumRequired
        } else null

        // The shortfall is the number of minutes missing. For example, a 60-minute minimum against
        // a 45-minute actual interval gives 15.
        val violationExtra = if (isViolation == true) {
            val absMin = recovery?.absoluteMinimumMinutes ?: 0
            val actual = actualInterval ?: 0
            absMin - actual
        } else null

        return DiveRecoveryComplianceSnapshot(
            capturedAt                    = nowUtcIso(),
            source                        = "BRIEFING_RECOVERY_COMPLIANCE",
            briefingDayId                 = day.id,
            briefingDiveId                = dive.id,
            previousBriefingDiveId        = previousDive.id,
            comparisonBasis               = if (linkedPrevious != null) {
                "ACTUAL_LINKED_DIVE"
            } else {
                "PLANNED_PREVIOUS_DIVE"
            },
            previousActualDiveId          = linkedPrevious?.id,
            plannedSafetyFloorMin         = minimumRequired,
            plannedAbsoluteRecoveryMin    = recovery?.absoluteMinimumMinutes,
            plannedRecommendedSiMin       = recovery?.recommendedMinutes,
            plannedLimitingReason         = recovery?.limitingReason?.name,
            plannedPolicy                 = policy.name,
            plannedBasis                  = recovery?.basis?.name,
            actualSurfaceIntervalMin      = actualInterval,
            shortfallMin                  = violationExtra,
            startedBeforeMinimum          = isViolation
        )
    }

    /**
     * An unparseable dive datetime falls back to today's date, so the key is always an ISO date
     * string.
     */
    fun hydrationDateKeyForDive(diveDateTime: String): String {
        return parseDiveLocalDate(diveDateTime)?.toString() ?: LocalDate.now().toString()
    }

    /**
     * Heat exposure counts only when the header air temperature is at least 30 °C. The count
     * covers dives of any status with a positive planned time: one dive gives 2 h, two give 4 h,
     * and three or more give 6 h.
     */
    fun estimateHeatExposureHours(briefing: BriefingDay): Double {
        val temp = briefing.headerAirTempC ?: return 0.0
        if (temp < 30.0) return 0.0
        val diveCount = briefing.dives.count { (it.timeMin.toIntOrNull() ?: 0) > 0 }
        return when {
            diveCount == 1 -> 2.0
            diveCount == 2 -> 4.0
            diveCount > 0  -> 6.0
            else           -> 0.0
        }
    }

    /**
     * Strings ending in Z or containing '+' are read as instants and moved to the system time
     * zone. All other strings are cut to 19 characters and read as a local date-time, so a
     * date-only string yields null.
     */
    private fun parseDiveLocalDate(raw: String): LocalDate? {
        val clean = raw.trim()
        if (clean.isBlank()) return null
        return runCatching {
            if (clean.endsWith("Z") || clean.contains('+')) {
                Instant.parse(clean).atZone(ZoneId.systemDefault()).toLocalDate()
            } else {
                LocalDateTime.parse(clean.take(19)).toLocalDate()
            }
        }.getOrNull()
    }

    /**
     * This follows the same rules as parseDiveLocalDate but keeps the time of day.
     */
    private fun parseDiveLocalDateTime(raw: String): LocalDateTime? {
        val clean = raw.trim()
        if (clean.isBlank()) return null
        return runCatching {
            if (clean.endsWith("Z") || clean.contains('+')) {
                Instant.parse(clean).atZone(ZoneId.systemDefault()).toLocalDateTime()
            } else {
                LocalDateTime.parse(clean.take(19))
            }
        }.getOrNull()
    }

    /**
     * Only the two-digit HH:mm form is accepted here, so "7:30" gives no planned end. A missing or
     * negative planned time adds zero minutes.
     */
    private fun plannedDiveEndOnDate(dive: BriefingDive, date: LocalDate): LocalDateTime? {
        val startTime = dive.startTimeLocal
            .takeIf { it.isNotBlank() }
            ?.let { raw -> runCatching { LocalTime.parse(raw, DateTimeFormatter.ofPattern("HH:mm")) }.getOrNull() }
            ?: return null
        val minutes = dive.timeMin.toIntOrNull()?.coerceAtLeast(0) ?: 0
        return LocalDateTime.of(date, startTime).plusMinutes(minutes.toLong())
    }

    /**
     * No result is produced without a profile or when idx is not an interior position of dives.
     * The tissue state is built by chaining each earlier dive's simulation.
     */
    private fun computeBriefingSurfaceInterval(
        dives: List<BriefingDive>,
        idx: Int,
        profile: DiverProfile?,
        settings: RiskFactorSettings,
        policy: SurfaceIntervalCalculator.SurfaceIntervalPolicy
    ): SurfaceIntervalCalculator.SurfaceIntervalResult? {
        if (profile == null || idx <= 0 || idx >= dives.size) return null

        // Replay the planned dives before idx to get the tissue state at the surface
        var state: BuhlmannModel.TissueSnapshot? = null
        for (i in 0 until idx) {
            // If any earlier dive lacks a numeric depth or time, the whole replay is abandoned,
            // since the later tissue state would be wrong.
            val maxDepth = (dives[i].maxDepthM.toDoubleOrNull() ?: return null)
            val avgDepth = (parsedAvgDepthOrEstimated(dives[i]))
            val time = (dives[i].timeMin.toDoubleOrNull() ?: return null)
            // The oxygen percentage is clamped to the range 21 to 99, so "32" gives 0.32, while a
            // blank value or "10" gives 0.21.
            val fO2 = (dives[i].o2Percent.toDoubleOrNull() ?: 21.0).coerceIn(21.0, 99.0) / 100.0
            // A dive's surface interval is the gap before it, so it is applied to the state left
            // by the previous dive. The first dive starts from a null snapshot.
            val tavel = if (i > 0) (dives[i].surfaceIntervalMin.toDoubleOrNull() ?: 0.0) else 0.0

            state = BuhlmannModel.forwardSimulateMultiLevel(
                maxDepthM = maxDepth,
                avgDepthM = avgDepth,
                bottomTimeMin = time,
                snapshot = state?.advanceAtSurface(tavel),
                fO2 = fO2
            ) ?: return null
        }

        val tissueSnap = state ?: return null
        // Personal factors adjust only the risk figure passed to the calculator; the raw tissue
        // snapshot is passed unchanged.
        val adjustedState = SurfaceRiskEngine.applyPersonalFactorsPublic(
            state = tissueSnap.toSurfaceState(),
            profile = profile,
            settings = settings
        )

        val nextDive = dives[idx]
        // The plan is null when the next dive's depth or time is missing or not positive. The
        // calculator then runs without a next-dive plan.
        val nextDivePlan = nextDive.maxDepthM.toDoubleOrNull()?.let { maxDepth ->
            nextDive.timeMin.toDoubleOrNull()?.let { time ->
                if (maxDepth <= 0.0 || time <= 0.0) return@let null
                val avgDepth = parsedAvgDepthOrEstimated(nextDive).coerceAtLeast(0.0)
                val o2 = (nextDive.o2Percent.toDoubleOrNull() ?: 21.0).coerceIn(21.0, 99.0) / 100.0
                SurfaceIntervalCalculator.NextDivePlan(
                    maxDepthM = maxDepth,
                    avgDepthM = if (avgDepth > 0.0) avgDepth else maxDepth,
                    timeMin = time,
                    fO2 = o2
                )
            }
        }

        return SurfaceIntervalCalculator.calculate(
            previousSnapshot = tissueSnap,
            previousRisk = adjustedState.personalizedRisk,
            profile = profile,
            settings = settings,
            policy = policy,
            basis = SurfaceIntervalCalculator.SurfaceIntervalBasis.ESTIMATED_FROM_PLANNED_PROFILE,
            nextDivePlan = nextDivePlan
        )
    }

    /**
     * The fallback order is the stated average depth, then an estimate from the profile shape,
     * then the maximum depth, then 0.0.
     */
    private fun parsedAvgDepthOrEstimated(dive: BriefingDive): Double {
        return dive.avgDepthM.toDoubleOrNull()
            ?: estimatedAvgDepthText(dive.maxDepthM, dive.profileShape).toDoubleOrNull()
            ?: dive.maxDepthM.toDoubleOrNull()
            ?: 0.0
    }

    internal fun estimatedAvgDepthText(maxDepthText: String, profile: ProfileShape): String {
        val max = maxDepthText.toDoubleOrNull() ?: return ""
        val ratio = when (profile) {
            ProfileShape.SQUARE -> 0.95
            ProfileShape.MULTILEVEL -> 0.65
            ProfileShape.BOUNCE -> 0.50
        }
        // Locale.US keeps the decimal point so the text parses back with toDoubleOrNull
        return "%.1f".format(Locale.US, (max * ratio).coerceAtLeast(0.0))
    }

    /**
     * The epoch milliseconds are turned into a date in the system time zone and counted in whole
     * years, so a birthday falling one day after the dive's date in that year is not counted yet.
     * A birth date after the dive gives null.
     */
    private fun computeAgeAtDive(birthDateMs: Long?, diveDate: LocalDate?): Int? {
        if (birthDateMs == null || diveDate == null) return null
        val birth = Instant.ofEpochMilli(birthDateMs).atZone(ZoneId.systemDefault()).toLocalDate()
        return ChronoUnit.YEARS.between(birth, diveDate).toInt().takeIf { it >= 0 }
    }

    /**
     * For example, 80 kg at 180 cm gives 80 / 1.8² ≈ 24.69. A zero or negative height returns null
     * instead of dividing.
     */
    private fun computeBmi(weightKg: Double?, heightCm: Double?): Double? {
        if (weightKg == null || heightCm == null || heightCm <= 0.0) return null
        val h = heightCm / 100.0
        return weightKg / (h * h)
    }
}
