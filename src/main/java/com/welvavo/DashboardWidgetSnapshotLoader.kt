/*
 * Builds one DashboardWidgetSnapshot of display strings, colors and a refresh time on each load
 * call, reading hydration, profile, briefing, trip, next-dive draft and dive-history storage. The
 * active briefing drives most panels: its trip, dives and air temperature feed the hydration
 * target, its next planned dive feeds the countdown and alert, and that dive's location decides
 * where marine conditions are looked up. pickNextPlannedDive and parseDashboardDiveTime are shared
 * by the next-dive and marine paths, so both normally settle on the same dive. Dive history
 * supplies the surface interval and the desaturation estimate. Every clock-based value comes from
 * the device's local time read during the call.
 */
package com.welvavo

import android.content.Context
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import org.osmdroid.util.GeoPoint

/**
 * Holds no state of its own; each load creates fresh storage and service objects, so nothing
 * carries over between calls except what those classes keep.
 */
internal object DashboardWidgetSnapshotLoader {
    fun load(context: Context): DashboardWidgetSnapshot {
        val hydrationStorage = HydrationStorage(context)
        val profileStorage = DiverProfileStorage(context)
        val briefingStorage = BriefingStorage(context)
        val tripStorage = TripStorage(context)
        val diveRepository = DiveRepository(context)

        // Hydration entries are keyed by LocalDate.toString(), the ISO yyyy-MM-dd form of today's
        // local date.
        val todayKey = LocalDate.now().toString()
        val todayState = hydrationStorage.getForDate(todayKey)

        val activeBriefing = briefingStorage.getActive()
        // Stays null when there is no active briefing, the briefing has no tripId, or no stored
        // trip has that id.
        val activeTrip = activeBriefing?.tripId?.let { tripId ->
            tripStorage.getAll().firstOrNull { it.id == tripId }
        }

        // Without an active briefing, bottom minutes and heat hours fall back to 0. A null summary
        // switches the hydration fields below to a consumed-only display with the progress bar
        // hidden.
        val summary = HydrationDomain.summarize(
            profile = profileStorage.get(),
            trip = activeTrip,
            totalBottomMinutes = activeBriefing?.dives?.let(HydrationDomain::totalPlannedBottomMinutes) ?: 0,
            heatExposureHours = activeBriefing?.let(::estimateHeatExposureHours) ?: 0.0,
            consumedMl = todayState.consumedMl
        )

        val nextDive = formatNextDive(
            context = context,
            briefing = activeBriefing,
            trip = activeTrip,
            manualDraft = DashboardNextDiveDraftStorage(context).load()
        )
        // The first value is the wave/current headline and the second is the location label plus
        // the optional weather readings.
        val (inTrip, recommendation) = formatMarineCondition(activeBriefing, activeTrip, context)
        // A trajectory exists only when there is a summary; otherwise the pace text is empty and
        // the status is UNKNOWN.
        val trajectory = summary?.let {
            HydrationDomain.computeTrajectory(
                targetMl = it.contextualTargetMl,
                consumedMl = it.consumedMl,
                nowLocalTime = LocalTime.now()
            )
        }
        val histories = diveRepository.loadAllDives()
        // Sorting compares the raw strings, so the newest dive comes first only while every
        // datetime shares the same ISO layout.
        val latestHistory = histories.sortedByDescending { it.datetime }.firstOrNull()
        // -1 marks an unknown percentage. It later selects the first color and is clamped to 0 for
        // the progress value.
        val nitrogenStatus = if (latestHistory == null) {
            Triple("Desat —", "SI —", -1)
        } else {
            runCatching {
                val parser = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
                // take(19) keeps only the yyyy-MM-ddTHH:mm:ss part and ignores any fraction or
                // zone suffix. A shorter or differently shaped string throws, and the placeholders
                // are used instead.
                val lastDiveDateTime = LocalDateTime.parse(
                    latestHistory.datetime.take(19),
                    parser
                )
                // For example, 720 elapsed minutes give 12.0 h, which the rule below turns into
                // 50%, while 30 h is capped at 100%.
                val surfaceIntervalHours = SurfaceIntervalCalculator.elapsedMinutesSince(lastDiveDateTime) / 60.0
                // Desaturation is treated as linear over a 24h surface interval.
                val desatPercent = (surfaceIntervalHours / 24.0).coerceIn(0.0, 1.0) * 100.0
                Triple(
                    "🕒 Desat ${desatPercent.roundToInt()}%",
                    "SI ${formatSurfaceInterval(surfaceIntervalHours)}",
                    desatPercent.roundToInt()
                )
            }.getOrElse { Triple("Desat —", "SI —", -1) }
        }
        val desatProgress = nitrogenStatus.third
        // Picks one of four fixed colors by band: unknown (negative), 100 or more, 50 to 99, and
        // below 50.
        val siColor = when {
            desatProgress < 0 -> 0xFF10243A.toInt()
            desatProgress >= 100 -> 0xFF2E7D32.toInt()
            desatProgress >= 50 -> 0xFF8A4B00.toInt()
            else -> 0xFFB3261E.toInt()
        }

        // With a summary the hydration line reads consumed over target, e.g. "🥛 1.25L / 3.00L";
        // without one it shows only the amount consumed.
        return DashboardWidgetSnapshot(
            hydrationValue = if (summary != null) {
                "🥛 ${formatLiters(summary.consumedMl)} / ${formatLiters(summary.contextualTargetMl)}"
            } else {
                "🥛 ${formatLiters(todayState.consumedMl)}"
            },
            hydrationMeta = if (summary != null) {
                "${todayState.glasses}/${summary.targetGlasses} glasses"
            } else {
                "${todayState.glasses} glasses"
            },
            hydrationProgressPercent = summary?.completionPercent ?: 0,
            showHydrationProgress = summary != null,
            hydrationPaceText = trajectory?.let {
                // Covers all four trajectory statuses; a missing trajectory yields an empty
                // string.
                when (it.trajectoryStatus) {
                    HydrationTrajectoryStatus.ON_TRACK -> "On track"
                    HydrationTrajectoryStatus.BEHIND -> "Behind pace"
                    HydrationTrajectoryStatus.AHEAD -> "Ahead"
                    HydrationTrajectoryStatus.UNKNOWN -> "Pace unknown"
                }
            }.orEmpty(),
            hydrationTrajectoryStatus = trajectory?.trajectoryStatus ?: HydrationTrajectoryStatus.UNKNOWN,
            nextDiveTitle = nextDive.title,
            nextDiveValue = nextDive.value,
            nextDiveMeta = nextDive.meta,
            showNextDiveAlert = nextDive.alert != null,
            nextDiveAlertText = nextDive.alert?.text.orEmpty(),
            nextDiveAlertBackgroundRes = nextDive.alert?.backgroundRes ?: 0,
            nextDiveAlertTextColor = nextDive.alert?.textColor ?: 0,
            nextRefreshAtEpochMs = nextDive.nextRefreshAtEpochMs,
            marineConditionValue = inTrip,
            marineConditionMeta = recommendation,
            desaturationValue = nitrogenStatus.first,
            surfaceIntervalValue = nitrogenStatus.second,
            desaturationPercent = desatProgress.coerceIn(0, 100),
            desaturationTextColor = siColor
        )
    }

    /**
     * Example: 1.999 h gives 59.94 min, which rounds to 60 and is clamped to 59, so the result is
     * "1h 59m" and never "1h 60m".
     */
    private fun formatSurfaceInterval(hoursSince: Double): String {
        val wholeHours = hoursSince.toInt()
        val minutes = ((hoursSince - wholeHours) * 60).roundToInt().coerceIn(0, 59)
        return "${wholeHours}h ${minutes}m"
    }

    private data class NextDiveAlert(
        val text: String,
        val backgroundRes: Int,
        val textColor: Int
    )

    private data class NextDiveWidgetInfo(
        val title: String,
        val value: String,
        val meta: String,
        val alert: NextDiveAlert?,
        val nextRefreshAtEpochMs: Long
    )

    /**
     * String.format uses the default locale, so 1250 ml shows as "1.25L" or "1,25L" depending on
     * the device.
     */
    private fun formatLiters(ml: Double): String = "${String.format("%.2f", ml / 1000.0)}L"

    private fun formatNextDive(
        context: Context,
        briefing: BriefingDay?,
        trip: DiveTrip?,
        manualDraft: DashboardNextDiveDraft
    ): NextDiveWidgetInfo {
        // One now value serves both the dive choice and the countdown, so they cannot disagree
        // within a call.
        val now = LocalDateTime.now()
        // Only PLANNED dives are considered, sorted by their order field.
        val dives = briefing?.dives
            ?.asSequence()
            ?.filter { it.status == BriefingDiveStatus.PLANNED }
            ?.sortedBy { it.order }
            ?.toList()
            .orEmpty()
        val nextBriefingDive = pickNextPlannedDive(dives, now)
        // A dive with a blank or unparseable date is assumed to be today. When no briefing dive
        // has a usable start time, the manual draft's date-time is used instead.
        val nextDiveDateTime = nextBriefingDive?.startTimeLocal?.let { parseDashboardDiveTime(it) }?.let { time ->
            val nextDiveDate = nextBriefingDive.dateLocal
                ?.takeIf { it.isNotBlank() }
                ?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
                ?: now.toLocalDate()
            nextDiveDate.atTime(time)
        } ?: manualDraft.manualDiveDateTime()

        // Duration.toMinutes truncates toward zero, so a start 40 seconds away counts as 0 and is
        // treated as already reached.
        val minutesUntil = nextDiveDateTime?.let { Duration.between(now, it).toMinutes() }
        // Only this branch fills in the title; it has no alert and a refresh time of 0.
        if (nextDiveDateTime == null) {
            return NextDiveWidgetInfo(
                title = context.getString(R.string.widget_next_dive_title),
                value = "Not planned",
                meta = "",
                alert = null,
                nextRefreshAtEpochMs = 0L
            )
        }
        // A briefing dive is labelled by its site name, then the trip location, then "Planned
        // dive". The manual draft is labelled by its site, then its location, then "Next dive".
        val siteLabel = nextBriefingDive?.let { dive ->
            val tripLocation = trip?.location?.trim().orEmpty()
            dive.siteName.trim().takeIf { it.isNotBlank() }
                ?: tripLocation.takeIf { it.isNotBlank() }
                ?: "Planned dive"
        } ?: manualDraft.siteName.trim().takeIf { it.isNotBlank() }
            ?: manualDraft.location.trim().takeIf { it.isNotBlank() }
            ?: "Next dive"
        // Shown only for future starts; 135 minutes renders as "in 2h 15m".
        val compactCountdown = minutesUntil
            ?.takeIf { it > 0 }
            ?.let { "in ${it / 60}h ${it % 60}m" }
        // 1–15 minutes gives the hard alert and 16–30 the soft one. Starts more than 30 minutes
        // away, or at or before now, get no alert.
        val alert = when {
            minutesUntil == null -> null
            minutesUntil in 1..15 -> NextDiveAlert(
                text = context.getString(R.string.widget_next_dive_alert_hard),
                backgroundRes = R.drawable.widget_alert_chip_alert,
                textColor = 0xFFB3261E.toInt()
            )
            minutesUntil in 16..30 -> NextDiveAlert(
                text = context.getString(R.string.widget_next_dive_alert_soft),
                backgroundRes = R.drawable.widget_alert_chip_warning,
                textColor = 0xFFFF8F00.toInt()
            )
            else -> null
        }
        // Example: "🤿 Reef • in 0h 20m • <soft alert text>", with each part after the label
        // present only when it is non-null and, for the alert, non-blank.
        val value = buildString {
            append("🤿 ")
            append(siteLabel)
            compactCountdown?.let {
                append(" • ")
                append(it)
            }
            alert?.text?.takeIf(String::isNotBlank)?.let {
                append(" • ")
                append(it)
            }
        }
        // Refresh again when the next alert threshold (30 or 15 minutes before the dive) is reached.
        val nextRefreshAt = when {
            // Example with a 10:00 dive: at 9:20 (40 min) the refresh is at 9:30, at 9:40 (20 min)
            // it is at 9:45, and at 9:50 (10 min) it is at 10:00.
            minutesUntil == null -> null
            minutesUntil > 30 -> nextDiveDateTime.minusMinutes(30)
            minutesUntil > 15 -> nextDiveDateTime.minusMinutes(15)
            // Once the start has passed, no refresh is scheduled and the widget gets 0.
            minutesUntil <= 0 -> null
            else -> nextDiveDateTime
        }
        return NextDiveWidgetInfo(
            title = "",
            value = value,
            meta = "",
            alert = alert,
            nextRefreshAtEpochMs = nextRefreshAt?.atZone(ZoneId.systemDefault())?.toInstant()?.toEpochMilli() ?: 0L
        )
    }

    private data class MarineTarget(val point: GeoPoint, val label: String)

    private fun formatMarineCondition(
        briefing: BriefingDay?,
        trip: DiveTrip?,
        context: Context
    ): Pair<String, String> {
        /**
         * A null target or point gives "No marine data", with "GPS" as the meta when there is no
         * target at all.
         */
        val target = resolveMarineTarget(briefing, trip, context)
        val point = target?.point
        val gpsLabel = target?.let { "📍 ${it.label}" } ?: "GPS"
        if (point == null) return "No marine data" to gpsLabel
        val cache = MarineWeatherCache(context)
        val marineService = MarineWeatherService()
        /**
         * The cache is consulted first. Only a non-null fetch result is stored, and a null from
         * both ends the call with "No marine data".
         */
        val marine = cache.get(point.latitude, point.longitude) ?: marineService.fetch(point.latitude, point.longitude)?.also {
            cache.put(point.latitude, point.longitude, it)
        }
            ?: return "No marine data" to gpsLabel
        // m/s to knots
        val currentKt = marine.currentVelocityMs * 1.94384
        /**
         * The location label always comes first; wind, water and air readings are added only when
         * present.
         */
        val metaParts = buildList {
            add(gpsLabel)
            marine.windSpeedKt?.let { add("Wind ${String.format("%.1f", it)}kt") }
            marine.waterTemperatureC?.let { add("Water ${String.format("%.1f", it)}C") }
            marine.airTemperatureC?.let { add("Air ${String.format("%.1f", it)}C") }
        }
        return "🌊 Wave ${String.format("%.1f", marine.waveHeightM)}m • Cur ${String.format("%.1f", currentKt)}kt" to
            metaParts.joinToString(" • ")
    }

    private fun resolveMarineTarget(
        briefing: BriefingDay?,
        trip: DiveTrip?,
        context: Context
    ): MarineTarget? {
        // Uses the same PLANNED filter and pickNextPlannedDive as formatNextDive, but with its own
        // now.
        val diveTarget = briefing?.dives
            ?.asSequence()
            ?.filter { it.status == BriefingDiveStatus.PLANNED }
            ?.sortedBy { it.order }
            ?.toList()
            ?.let { pickNextPlannedDive(it, LocalDateTime.now()) }
            ?.let { dive ->
                val tripLocation = trip?.location?.trim().orEmpty()
                // Stored coordinates win. Otherwise the site name and trip location, whichever are
                // non-blank, are joined with ", " and geocoded; if both are blank, nothing is
                // geocoded.
                val point = if (dive.latitude != null && dive.longitude != null) {
                    GeoPoint(dive.latitude, dive.longitude)
                } else {
                    val geocodeQuery = listOf(dive.siteName.trim(), tripLocation)
                        .filter { it.isNotBlank() }
                        .joinToString(", ")
                    geocodeQuery.takeIf { it.isNotBlank() }?.let { DiveSiteService().geocode(it) }
                }
                // The label prefers the site name, then the trip location, then the point
                // formatted to five decimals.
                point?.let { resolvedPoint ->
                    val label = listOf(dive.siteName.trim(), tripLocation).firstOrNull { it.isNotBlank() }
                        ?: "${String.format("%.5f", resolvedPoint.latitude)}, ${String.format("%.5f", resolvedPoint.longitude)}"
                    MarineTarget(resolvedPoint, "At next dive location: $label")
                }
            }
        if (diveTarget != null) return diveTarget
        // Without a usable dive location, the device's last known position is tried next.
        getLastKnownGpsPoint(context)?.let { return MarineTarget(it, "At current GPS location") }
        // The last fallback is the briefing's header coordinates, which also carry the GPS label;
        // if there are none, the result is null.
        return briefing?.let { day ->
            val point = if (day.headerLatitude != null && day.headerLongitude != null) {
                GeoPoint(day.headerLatitude, day.headerLongitude)
            } else {
                null
            }
            point?.let { MarineTarget(it, "At current GPS location") }
        }
    }

    private fun getLastKnownGpsPoint(context: Context): GeoPoint? {
        return try {
            val locationClient = LocationServices.getFusedLocationProviderClient(context)
            // Blocks for up to 1.5 s. Tasks.await throws on timeout or when called on the main
            // thread, and any exception, including a permission failure, yields null.
            val location = Tasks.await(locationClient.getLastLocation(), 1500, TimeUnit.MILLISECONDS)
            location?.let { GeoPoint(it.latitude, it.longitude) }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Example: 31 °C with two dives that have a positive timeMin gives 4.0 h. Below 30 °C, with no
     * air temperature, or with no such dives, the result is 0.
     */
    private fun estimateHeatExposureHours(briefing: BriefingDay): Double {
        val avgTemp = briefing.headerAirTempC ?: return 0.0
        if (avgTemp < 30.0) return 0.0
        val dives = briefing.dives
        // Counts every dive in the briefing, whatever its status, whose timeMin parses to a
        // positive integer.
        val diveCount = dives.count { (it.timeMin.toIntOrNull() ?: 0) > 0 }
        if (diveCount <= 0) return 0.0
        return when (diveCount) {
            1 -> 2.0
            2 -> 4.0
            else -> 6.0
        }
    }

    /**
     * Dives without a parseable start time are skipped, and a missing or invalid date means today.
     * Dives starting strictly before now are dropped, while one starting exactly now is kept. The
     * earliest remaining start wins, and minByOrNull keeps the lower order on a tie.
     */
    private fun pickNextPlannedDive(list: List<BriefingDive>, now: LocalDateTime): BriefingDive? {
        val today = now.toLocalDate()
        return list
            .sortedBy { it.order }
            .mapNotNull { dive ->
                val time = parseDashboardDiveTime(dive.startTimeLocal) ?: return@mapNotNull null
                val date = dive.dateLocal
                    ?.takeIf { it.isNotBlank() }
                    ?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
                    ?: today
                val dt = date.atTime(time)
                if (dt.isBefore(now)) null else dive to dt
            }
            .minByOrNull { it.second }
            ?.first
    }

    /**
     * "09:05" matches the first pattern and "9:05" the second. Blank input, or input with seconds
     * such as "09:05:00", returns null.
     */
    private fun parseDashboardDiveTime(value: String): LocalTime? {
        val trimmed = value.trim()
        if (trimmed.isBlank()) return null
        return runCatching { LocalTime.parse(trimmed, DateTimeFormatter.ofPattern("HH:mm")) }.getOrNull()
            ?: runCatching { LocalTime.parse(trimmed, DateTimeFormatter.ofPattern("H:mm")) }.getOrNull()
    }
}
