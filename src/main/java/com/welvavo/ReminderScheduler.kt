/*
 * Schedules two kinds of reminder alarms: warnings 30 and 15 minutes before the next dive, and a
 * single hydration check for today. scheduleAll runs the work on an IO coroutine: it ensures
 * notification channels, then recomputes the dive alarms and then the hydration alarm. The dive
 * start comes from the earliest upcoming planned briefing dive, else from the dashboard's manual
 * draft; with neither, both dive alarms are cancelled. The hydration check compares intake with a
 * linear expectation over 06:00–22:00 and stores its scheduled epoch in shared preferences, so
 * later runs can only move it earlier. Each alarm is identified by request code plus action, so
 * setAlarm and cancelAlarm must build matching intents.
 */
package com.welvavo

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.AlarmManagerCompat
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.math.roundToLong

object ReminderScheduler {
    /**
     * Preference key holding the epoch ms of the hydration alarm currently set; it is cleared
     * whenever that alarm is cancelled.
     */
    private const val prefsHydrationNextEpoch = "hydration_check_next_epoch"
    /**
     * Equals the 16-hour span from hydrationWakeTime to hydrationBedTime and must change with
     * them.
     */
    private const val hydrationWindowHours = 16.0
    /**
     * Intake below 80% of the amount expected by this time of day counts as behind.
     */
    private const val hydrationBehindRatio = 0.8

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later scheduleAll calls.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    // Local day hours boundaries
    private val hydrationWakeTime: LocalTime = LocalTime.of(6, 0)
    private val hydrationBedTime: LocalTime = LocalTime.of(22, 0)

    /**
     * Returns at once; alarms are set later on the IO scope, using the application context so no
     * shorter-lived context is held.
     */
    fun scheduleAll(context: Context) {
        val appContext = context.applicationContext
        scope.launch {
            ReminderNotifications.ensureChannels(appContext)
            scheduleNextDiveReminders(appContext)
            scheduleHydrationCheck(appContext)
        }
    }

    private fun scheduleNextDiveReminders(context: Context) {
        // A missing active briefing yields an empty list, which leads to the manual-draft
        // fallback.
        val briefing = BriefingStorage(context).getActive()
        val plannedDives = briefing
            ?.dives
            ?.filter { it.status == BriefingDiveStatus.PLANNED }
            ?.sortedBy { it.order }
            .orEmpty()

        val now = LocalDateTime.now()
        val next = pickNextPlannedDive(plannedDives, now)
        // The chosen dive's time and date are parsed again with the same today fallback that
        // pickNextPlannedDive used.
        val parsedTime = next?.startTimeLocal?.let { parseTime(it) }
        val dateStr = next?.dateLocal?.takeIf { it.isNotBlank() }
        val parsedDate = dateStr?.let {
            runCatching { LocalDate.parse(it) }.getOrNull()
        } ?: now.toLocalDate()
        
        val start = parsedTime?.let { parsedDate.atTime(it) }
        val startEpochMs = start?.atZone(ZoneId.systemDefault())?.toInstant()?.toEpochMilli()
        val nowEpochMs = System.currentTimeMillis()
        // A start less than 10 s ahead counts as not upcoming and falls through to the manual
        // draft.
        if (startEpochMs != null && startEpochMs > nowEpochMs + 10_000L) {
            // start is non-null here because startEpochMs is derived from it.
            val t30 = start!!.minusMinutes(30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            val t15 = start.minusMinutes(15).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            scheduleDiveReminderAlarms(context, t30, t15, startEpochMs, source = "planned")
            return
        }

        // Fall back to the manually composed next dive (Dashboard) when no plan dive is upcoming.
        val draft = DashboardNextDiveDraftStorage(context).load()
        val manualStart = draft.manualDiveDateTime()
        val manualEpochMs = manualStart?.atZone(ZoneId.systemDefault())?.toInstant()?.toEpochMilli()
        if (manualEpochMs != null && manualEpochMs > nowEpochMs + 10_000L) {
            val t30 = manualStart!!.minusMinutes(30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            val t15 = manualStart.minusMinutes(15).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            scheduleDiveReminderAlarms(context, t30, t15, manualEpochMs, source = "manual")
            return
        }

        // Request codes and actions must match those used in scheduleDiveReminderAlarms for the
        // cancel to hit the same alarms.
        cancelAlarm(context, 51030, "com.welvavo.reminder.NEXT_DIVE_30")
        cancelAlarm(context, 51015, "com.welvavo.reminder.NEXT_DIVE_15")
    }

    private fun scheduleDiveReminderAlarms(
        context: Context,
        t30: Long,
        t15: Long,
        plannedStartEpochMs: Long,
        source: String,
    ) {
        val nowEpochMs = System.currentTimeMillis()
        // Each offset is checked separately: for a dive 20 minutes away, t30 is already 10 minutes
        // past, so the 30-minute alarm is cancelled while the 15-minute one is set for 5 minutes
        // from now.
        if (t30 > nowEpochMs + 10_000L) {
            // This Intent only carries extras; setAlarm copies its bundle into the real broadcast
            // intent.
            val t30Extra = Intent()
                .putExtra("plannedStartEpochMs", plannedStartEpochMs)
                .putExtra("nextDiveSource", source)
            setAlarm(
                context,
                51030,
                "com.welvavo.reminder.NEXT_DIVE_30",
                t30,
                extras = t30Extra,
            )
        } else {
            cancelAlarm(context, 51030, "com.welvavo.reminder.NEXT_DIVE_30")
        }

        if (t15 > nowEpochMs + 10_000L) {
            val t15Extra = Intent()
                .putExtra("plannedStartEpochMs", plannedStartEpochMs)
                .putExtra("nextDiveSource", source)
            setAlarm(
                context,
                51015,
                "com.welvavo.reminder.NEXT_DIVE_15",
                t15,
                extras = t15Extra,
            )
        } else {
            cancelAlarm(context, 51015, "com.welvavo.reminder.NEXT_DIVE_15")
        }
    }

    private fun scheduleHydrationCheck(context: Context) {
        val prefs = context.getSharedPreferences("divesync_reminders", Context.MODE_PRIVATE)

        // Today's ISO date string is the key for the day's hydration record.
        val today = LocalDate.now().toString()
        val rec = HydrationStorage(context).getForDate(today)
        val profile = DiverProfileStorage(context).get()
        val briefing = BriefingStorage(context).getActive()
        val trip = briefing?.tripId?.let { id ->
            TripStorage(context).getAll().firstOrNull { it.id == id }
        }
        // Without a briefing, bottom time and heat exposure default to zero and the summary rests
        // on profile, trip and intake alone.
        val plannedBottomMinutes = briefing?.let { HydrationDomain.totalPlannedBottomMinutes(it.dives) } ?: 0
        val heatHours = briefing?.let { DiveContextSnapshotBuilders.estimateHeatExposureHours(it) } ?: 0.0
        val summary = HydrationDomain.summarize(
            profile = profile,
            trip = trip,
            totalBottomMinutes = plannedBottomMinutes,
            heatExposureHours = heatHours,
            consumedMl = rec.consumedMl,
        )
        // Every early exit both cancels the alarm and clears the stored epoch, so a stale value
        // cannot block a later reschedule.
        if (summary == null) {
            cancelAlarm(context, 52000, "com.welvavo.reminder.HYDRATION_CHECK")
            prefs.edit().remove(prefsHydrationNextEpoch).apply()
            return
        }

        val targetMl = summary.contextualTargetMl
        val consumedMl = summary.consumedMl
        if (targetMl <= 0.0) {
            cancelAlarm(context, 52000, "com.welvavo.reminder.HYDRATION_CHECK")
            prefs.edit().remove(prefsHydrationNextEpoch).apply()
            return
        }

        val now = LocalTime.now()
        // After 22:00 no check is scheduled for the rest of the day.
        if (now.isAfter(hydrationBedTime)) {
            cancelAlarm(context, 52000, "com.welvavo.reminder.HYDRATION_CHECK")
            prefs.edit().remove(prefsHydrationNextEpoch).apply()
            return
        }

        val nextTime = nextHydrationCheckAt(targetMl, consumedMl, now)
        if (nextTime == null) {
            cancelAlarm(context, 52000, "com.welvavo.reminder.HYDRATION_CHECK")
            prefs.edit().remove(prefsHydrationNextEpoch).apply()
            return
        }

        val triggerEpochRaw = LocalDate.now()
            .atTime(nextTime)
            .atZone(ZoneId.systemDefault())
            .toInstant()
            .toEpochMilli()
        val nowEpochMs = System.currentTimeMillis()
        // Puts the trigger at least 20 s in the future even if the computed time of day has
        // already passed.
        val triggerEpoch = maxOf(triggerEpochRaw, nowEpochMs + 20_000L)

        val existingEpoch = prefs.getLong(prefsHydrationNextEpoch, 0L)
        // A stored alarm still more than 10 s away is kept when the new time is not earlier, so
        // repeated runs never postpone a pending check.
        if (existingEpoch > nowEpochMs + 10_000L && triggerEpoch >= existingEpoch) {
            return
        }

        setAlarm(
            context = context,
            requestCode = 52000,
            action = "com.welvavo.reminder.HYDRATION_CHECK",
            triggerAtEpochMs = triggerEpoch,
        )
        prefs.edit().putLong(prefsHydrationNextEpoch, triggerEpoch).apply()
    }

    private fun setAlarm(
        context: Context,
        requestCode: Int,
        action: String,
        triggerAtEpochMs: Long,
        extras: Intent? = null
    ) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Only the extras bundle of the passed Intent is copied; its action and component are
        // ignored.
        val intent = Intent(context, ReminderReceiver::class.java).setAction(action).also { base ->
            extras?.extras?.let { base.putExtras(it) }
        }

        // Same request code and action replace any earlier alarm, and FLAG_UPDATE_CURRENT
        // refreshes the extras, such as plannedStartEpochMs.
        val pi = PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // On API 31+ without exact-alarm permission the inexact setAndAllowWhileIdle is used, so
        // the reminder may fire late.
        if (Build.VERSION.SDK_INT >= 31 && !am.canScheduleExactAlarms()) {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtEpochMs, pi)
        } else {
            AlarmManagerCompat.setExactAndAllowWhileIdle(
                am,
                AlarmManager.RTC_WAKEUP,
                triggerAtEpochMs,
                pi,
            )
        }
    }

    /**
     * Rebuilds the intent with the same component, action and request code as setAlarm; extras
     * play no part in PendingIntent matching, so they are omitted.
     */
    private fun cancelAlarm(context: Context, requestCode: Int, action: String) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, ReminderReceiver::class.java).setAction(action)
        val pi = PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        am.cancel(pi)
    }

    /**
     * Accepts "HH:mm" and then "H:mm", so "07:05" and "7:05" both parse; seconds or other formats
     * give null.
     */
    private fun parseTime(value: String?): LocalTime? {
        val v = value?.trim()
        if (v.isNullOrBlank()) return null

        val hhmm = runCatching {
            LocalTime.parse(v, DateTimeFormatter.ofPattern("HH:mm"))
        }.getOrNull()
        if (hhmm != null) return hhmm

        return runCatching {
            LocalTime.parse(v, DateTimeFormatter.ofPattern("H:mm"))
        }.getOrNull()
    }

    private fun pickNextPlannedDive(
        dives: List<BriefingDive>,
        now: LocalDateTime
    ): BriefingDive? {
        val today = now.toLocalDate()

        // Dives without a parsable time are dropped, a blank or invalid date means today, and past
        // start times are skipped.
        val withDateTime = dives.mapNotNull { dive ->
            val t = parseTime(dive.startTimeLocal) ?: return@mapNotNull null
            val d = dive.dateLocal?.takeIf { it.isNotBlank() }?.let {
                runCatching { LocalDate.parse(it) }.getOrNull()
            } ?: today
            val dt = d.atTime(t)
            if (dt.isBefore(now)) return@mapNotNull null
            dive to dt
        }

        // minByOrNull keeps the first of equal times, so ties go to the lower order value from the
        // sorted input.
        return withDateTime.minByOrNull { it.second }?.first
    }

    private fun nextHydrationCheckAt(
        targetMl: Double,
        consumedMl: Double,
        now: LocalTime
    ): LocalTime? {
        // Clamps the time into the wake–bed window so elapsed time stays within 0–16 hours.
        val clamped = when {
            now.isBefore(hydrationWakeTime) -> hydrationWakeTime
            now.isAfter(hydrationBedTime) -> hydrationBedTime
            else -> now
        }

        val minutesSinceWake = Duration.between(hydrationWakeTime, clamped).toMinutes().toDouble()
        // Fraction of the window elapsed, e.g. 14:00 gives 480 minutes, 8 of 16 hours, so 0.5.
        val frac = (minutesSinceWake / 60.0).coerceIn(0.0, hydrationWindowHours) / hydrationWindowHours
        val expectedMl = targetMl * frac
        val ratio = when {
            // At exactly 06:00 nothing is expected yet: any intake counts as on track, none as
            // behind.
            expectedMl <= 0.0 -> if (consumedMl > 0.0) 1.0 else 0.0
            else -> (consumedMl / expectedMl).let { if (it.isInfinite() || it.isNaN()) 0.0 else it }
        }

        // Behind: check again in two hours unless that passes 22:00, e.g. target 3000, 14:00
        // expects 1500, 1000 consumed gives ratio 0.67 and a check at 16:00.
        if (ratio < hydrationBehindRatio) {
            val candidate = clamped.plusMinutes(120)
            return if (!candidate.isAfter(hydrationBedTime)) candidate else null
        }

        // On track: consumed / 0.8 is the expected amount at which the ratio would drop to 0.8,
        // e.g. 1500 consumed with target 3000 gives 1875, fraction 0.625, 600 minutes after wake,
        // so 16:00 plus 5 minutes is 16:05.
        val neededMl = consumedMl / hydrationBehindRatio
        val neededMlFrac = if (neededMl.isNaN() || neededMl.isInfinite()) 0.0 else neededMl
        // If that amount reaches the target (here, 2400 ml or more consumed), the user cannot fall
        // behind today and no check is returned.
        val neededFrac = if (neededMlFrac <= 0.0 || neededMlFrac >= targetMl) null else (neededMlFrac / targetMl)
        val neededMinutesSinceWake = neededFrac?.let { it * hydrationWindowHours * 60.0 }
        val targetAhead = neededMinutesSinceWake?.let { hydrationWakeTime.plusMinutes(it.roundToLong()).plusMinutes(5) }

        // The next check is always at least 10 minutes after the clamped time.
        val minAfter = clamped.plusMinutes(10)
        val finalTarget = when {
            targetAhead == null -> null
            targetAhead.isBefore(minAfter) -> minAfter
            else -> targetAhead
        }
        // A target past 22:00 yields null, which cancels the check for today.
        return finalTarget?.takeIf { !it.isAfter(hydrationBedTime) }
    }
}
