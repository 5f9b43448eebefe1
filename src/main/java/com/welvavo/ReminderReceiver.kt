/*
 * Handles reminder broadcasts off the main thread. Depending on the action, it posts a "hydration
 * behind" alert or a "next dive" alert 15 or 30 minutes before a dive, then reschedules every
 * reminder. Both handlers first check that the alarm still matches the stored data. They use the
 * shared "divesync_reminders" preferences to drop duplicate alerts and to limit how often alerts
 * fire. postNotification stores an in-app bell entry when a dashboard focus maps to a target, then
 * posts a system notification that opens MainActivity, if permission allows.
 */
package com.welvavo

import android.Manifest
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class ReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val appContext = context.applicationContext
        // goAsync keeps the broadcast alive after onReceive returns, so the coroutine can finish
        // its storage reads and notification work.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Channels are created before any handler runs, because on Android 8 and later a
                // notification posted to a missing channel is not shown.
                ReminderNotifications.ensureChannels(appContext)

                // Unknown actions run no handler and only trigger the reschedule below.
                when (intent.action) {
                    "com.welvavo.reminder.HYDRATION_CHECK" -> handleHydration(appContext)
                    "com.welvavo.reminder.NEXT_DIVE_15" -> handleNextDive(appContext, intent, 15)
                    "com.welvavo.reminder.NEXT_DIVE_30" -> handleNextDive(appContext, intent, 30)
                }

                // Reprogramma sempre la prossima sessione
                ReminderScheduler.scheduleAll(appContext)
            } finally {
                // Because finish sits in finally, the broadcast is released even if a handler or
                // scheduleAll throws. If a handler throws, scheduleAll is skipped.
                pending.finish()
            }
        }
    }

    private fun handleNextDive(context: Context, intent: Intent, minutesBefore: Int) {
        val plannedStartEpochMs = intent.getLongExtra("plannedStartEpochMs", 0L)
        // A missing extra reads as 0 and is ignored, so an alarm without a start time never
        // notifies.
        if (plannedStartEpochMs <= 0L) return

        val prefs = context.getSharedPreferences("divesync_reminders", Context.MODE_PRIVATE)
        // The 15- and 30-minute alerts keep separate keys so each can fire once per dive. A stored
        // value at or after this start also drops alarms for any earlier start.
        val lastKey = if (minutesBefore == 30) "next_dive_30_last" else "next_dive_15_last"
        // Evita duplicati/doppio fuoco
        if (prefs.getLong(lastKey, 0L) >= plannedStartEpochMs) return

        // A missing source is treated as "planned", which uses the briefing path below.
        val source = intent.getStringExtra("nextDiveSource") ?: "planned"
        if (source == "manual") {
            val storage = DashboardNextDiveDraftStorage(context)
            val draft = storage.load()
            val manual = draft.manualDiveDateTime()
            if (manual == null) return

            val manualEpochMs = manual.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            // If the manual draft was cleared or its time was edited, the stale alarm is dropped.
            // The match must be exact to the millisecond in the system zone.
            if (manualEpochMs != plannedStartEpochMs) return

            // The title falls back from site name to location, then to "Next dive". Blank values
            // are skipped.
            val title = listOf(draft.siteName.trim().takeIf { it.isNotBlank() }, draft.location.trim().takeIf { it.isNotBlank() })
                .firstOrNull { it != null }
                ?: "Next dive"

            val subtitle = buildString {
                append("Planned at ")
                append(manual.toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm")))
                // The date is appended only when the dive is not today, giving "Planned at HH:mm •
                // yyyy-MM-dd".
                if (manual.toLocalDate() != LocalDate.now()) {
                    append(" • ")
                    append(manual.toLocalDate().toString())
                }
            }

            // Each offset uses a fixed id, so a newer alert for the same offset replaces the older
            // one in the tray.
            val id = if (minutesBefore == 30) 51030 else 51015
            postNotification(
                context = context,
                id = id,
                channelId = "divesync_dive_reminders",
                title = "Next dive in $minutesBefore minutes",
                text = title,
                bigText = "$title\n$subtitle",
                priority = NotificationCompat.PRIORITY_MAX,
                fullScreenAlarm = true,
                dashboardFocus = "next_dive"
            )

            // The dedupe key is written only after posting. Any earlier return leaves it
            // unchanged, so a later matching alarm can still fire.
            prefs.edit().putLong(lastKey, plannedStartEpochMs).apply()
            return
        }

        val active = BriefingStorage(context).getActive()
        // Only PLANNED dives are considered. Sorting by order decides ties, because minByOrNull
        // keeps the first of equal start times.
        val planned = (active?.dives ?: emptyList())
            .filter { it.status == BriefingDiveStatus.PLANNED }
            .sortedBy { it.order }

        val now = LocalDateTime.now()
        val next = pickNextPlannedDive(planned, now) ?: return

        // Time and date are parsed the same way as in pickNextPlannedDive, so the epoch computed
        // here matches the start that picked the dive.
        val nextLocalTime = parseTime(next.startTimeLocal) ?: return
        // dateLocal può essere vuota o non valida: fallback su oggi.
        val nextLocalDate = next.dateLocal.takeIf { it.isNotBlank() }?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
            ?: now.toLocalDate()

        // Example: date blank, time "9:05" on a given day gives that day at 09:05 local. It must
        // equal the alarm's extra, otherwise a changed briefing silently skips the alert.
        val plannedStartLocal = LocalDateTime.of(nextLocalDate, nextLocalTime)
        val plannedEpochMs = plannedStartLocal
            .atZone(ZoneId.systemDefault())
            .toInstant()
            .toEpochMilli()

        // L'alarm deve corrispondere alla prossima immersione pianificata
        if (plannedEpochMs != plannedStartEpochMs) return

        // Nome/luogo spot: titolo = spot se presente, altrimenti location del Trip.
        val trip = active?.tripId?.let { tripId ->
            TripStorage(context).getAll().firstOrNull { it.id == tripId }
        }
        val spot = next.siteName.trim().takeIf { it.isNotBlank() }
        val tripLocation = trip?.location?.trim().orEmpty()
        // The spot name wins over the trip location, and "Planned dive" is the last fallback.
        val title = listOf(spot, tripLocation.takeIf { it.isNotBlank() }).firstOrNull { it != null } ?: "Planned dive"

        val subtitle = buildString {
            append("Planned at ")
            append(plannedStartLocal.toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm")))
            // Depth and duration are appended only when non-blank, e.g. "Planned at 09:00 • 18m •
            // 45 min".
            next.maxDepthM.trim().takeIf { it.isNotBlank() }?.let {
                append(" • ")
                append("${it}m")
            }
            next.timeMin.trim().takeIf { it.isNotBlank() }?.let {
                append(" • ")
                append("${it} min")
            }
        }

        val id = if (minutesBefore == 30) 51030 else 51015
        postNotification(
            context = context,
            id = id,
            channelId = "divesync_dive_reminders",
            title = "Next dive in $minutesBefore minutes",
            text = title,
            bigText = "$title\n$subtitle",
            priority = NotificationCompat.PRIORITY_MAX,
            fullScreenAlarm = true,
            dashboardFocus = "next_dive"
        )

        prefs.edit().putLong(lastKey, plannedStartEpochMs).apply()
    }

    private fun handleHydration(context: Context) {
        val todayKey = LocalDate.now().toString()
        val hydrationStorage = HydrationStorage(context)
        val profileStorage = DiverProfileStorage(context)
        val briefingStorage = BriefingStorage(context)
        val tripStorage = TripStorage(context)

        val hydration = hydrationStorage.getForDate(todayKey)
        val briefing = briefingStorage.getActive()
        val trip = briefing?.tripId?.let { tripId ->
            tripStorage.getAll().firstOrNull { it.id == tripId }
        }
        val diverProfile = profileStorage.get()

        // Without an active briefing, bottom minutes is 0 and heat exposure is 0.0, so the summary
        // uses trip and profile alone.
        val bottomMinutes = briefing?.let { HydrationDomain.totalPlannedBottomMinutes(it.dives) } ?: 0
        val heatHours = briefing?.let { DiveContextSnapshotBuilders.estimateHeatExposureHours(it) } ?: 0.0

        val summary = HydrationDomain.summarize(
            profile = diverProfile,
            trip = trip,
            totalBottomMinutes = bottomMinutes,
            heatExposureHours = heatHours,
            consumedMl = hydration.consumedMl
        )
        // A null summary or a non-positive target ends the check without touching the counters.
        if (summary == null) return

        val contextualTarget = summary.contextualTargetMl
        if (contextualTarget <= 0.0) return

        val trajectory = HydrationDomain.computeTrajectory(
            targetMl = contextualTarget,
            consumedMl = summary.consumedMl,
            nowLocalTime = LocalTime.now()
        )

        // trajectoryRatio comes from computeTrajectory; expectedByNowMl, used below, comes from
        // the same call.
        val ratio = trajectory.trajectoryRatio
        if (ratio >= 0.80) return // <80% viene percepito come “dietro”/ritardo

        val prefs = context.getSharedPreferences("divesync_reminders", Context.MODE_PRIVATE)
        val lastSentEpochMs = prefs.getLong("hydration_last_epoch", 0L)
        // lastSentDate is compared with today's ISO date to decide whether the daily count carries
        // over.
        val lastSentDate = prefs.getString("hydration_last_date", null)

        // Reset conteggio se cambia giorno.
        val count = if (lastSentDate == todayKey) prefs.getInt("hydration_count", 0) else 0

        val nowEpochMs = System.currentTimeMillis()
        val threeHoursMs = 3L * 60L * 60L * 1000L
        // The 3-hour gap uses the raw epoch, which is not reset at midnight. An alert at 23:00
        // still blocks one at 00:30, even though the count is reset.
        if (nowEpochMs - lastSentEpochMs < threeHoursMs) return
        // At most three hydration alerts are posted per day.
        if (count >= 3) return

        // Example: ratio 0.62 gives (1 − 0.62) × 100 = 38%. The clamp keeps the result within
        // 0–100 if the ratio is negative.
        val deficitPct = ((1.0 - ratio).coerceIn(0.0, 1.0) * 100.0).roundToInt()

        val expectedSoFarLiters = trajectory.expectedByNowMl / 1000.0
        val consumedLiters = summary.consumedMl / 1000.0

        val title = "Hydration behind"
        // format uses the default locale, so the decimal separator can be a comma.
        val text = "You’re $deficitPct% behind (${"%.2f".format(consumedLiters)}L / ${"%.2f".format(expectedSoFarLiters)}L by now)"
        val bigText = buildString {
            append(text)
            append("\n")
            append("Target today: ")
            append("${"%.2f".format(summary.contextualTargetMl / 1000.0)}L")
        }

        // The fixed id 52000 means a new hydration alert replaces the previous one. It is not a
        // full-screen alarm.
        postNotification(
            context = context,
            id = 52000,
            channelId = "divesync_hydration_alarms",
            title = title,
            text = text,
            bigText = bigText,
            priority = NotificationCompat.PRIORITY_HIGH,
            dashboardFocus = "hydration"
        )

        // The counters advance whenever this point is reached, including when postNotification
        // only saves the in-app entry because permission is missing.
        prefs.edit()
            .putLong("hydration_last_epoch", nowEpochMs)
            .putString("hydration_last_date", todayKey)
            .putInt("hydration_count", count + 1)
            .apply()
    }

    /**
     * Skips dives whose time does not parse. A blank or invalid date is treated as today. Only
     * starts before now are dropped, so a start equal to now is kept. Returns the earliest
     * remaining dive, or null.
     */
    private fun pickNextPlannedDive(planned: List<BriefingDive>, now: LocalDateTime): BriefingDive? {
        val today = now.toLocalDate()
        val candidates = planned.mapNotNull { dive ->
            val time = parseTime(dive.startTimeLocal) ?: return@mapNotNull null
            val date = dive.dateLocal.takeIf { it.isNotBlank() }?.let { runCatching { LocalDate.parse(it) }.getOrNull() } ?: today
            val start = LocalDateTime.of(date, time)
            if (start.isBefore(now)) return@mapNotNull null
            dive to start
        }
        return candidates.minByOrNull { it.second }?.first
    }

    /**
     * Tries "HH:mm" first, then "H:mm". For "3:01" the first pattern fails and the second gives
     * 03:01. Blank or unparsable input returns null.
     */
    private fun parseTime(value: String): LocalTime? {
        val v = value.trim()
        if (v.isBlank()) return null
        // Proviamo sia "HH:mm" sia "H:mm" (es. "3:01")
        return runCatching { LocalTime.parse(v, DateTimeFormatter.ofPattern("HH:mm")) }.getOrNull()
            ?: runCatching { LocalTime.parse(v, DateTimeFormatter.ofPattern("H:mm")) }.getOrNull()
    }

    private fun postNotification(
        context: Context,
        id: Int,
        channelId: String,
        title: String,
        text: String,
        bigText: String,
        priority: Int,
        fullScreenAlarm: Boolean = false,
        dashboardFocus: String? = null
    ) {
        val nowMs = System.currentTimeMillis()

        // Only "next_dive" and "hydration" map to a target. Any other focus, or none, skips the
        // bell entry.
        val target = when (dashboardFocus) {
            "next_dive" -> DashboardFocus.NEXT_DIVE
            "hydration" -> DashboardFocus.HYDRATION_TODAY
            else -> null
        }

        // In-app notification center.
        // Note: this is persisted even when system notifications aren't allowed,
        // so the user still sees reminders in-app.
        if (target != null) {
            // Adding nowMs to the id makes every firing a new bell entry rather than overwriting
            // the last one.
            BellNotificationStorage(context).upsert(
                Notification(
                    id = "rem_${id}_${nowMs}",
                    title = title,
                    message = text,
                    extendedText = bigText,
                    kind = NotificationKind.REMINDER,
                    dashboardFocus = target,
                    timestamp = System.currentTimeMillis()
                )
            )
        }

        // Without permission, the bell entry still exists but no system notification is posted.
        if (!canPostNotifications(context)) return

        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("fullscreenAlarm", fullScreenAlarm)
            if (dashboardFocus != null) {
                putExtra("dashboardFocus", dashboardFocus)
            }
        }

        // Request code 90000 + id (e.g. 141030) keeps each notification's PendingIntent separate.
        // FLAG_UPDATE_CURRENT refreshes its extras on each post.
        val pending = PendingIntent.getActivity(
            context,
            90000 + id,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(bigText))
            .setContentIntent(pending)
            .setAutoCancel(true)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setPriority(priority)

        // Full-screen alarms reuse the content intent, so tapping the alert and the full-screen
        // launch open the same screen.
        if (fullScreenAlarm) {
            builder
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setFullScreenIntent(pending, true)
        }

        // Notifying with an id already shown replaces that notification.
        nm.notify(id, builder.build())
    }

    private fun canPostNotifications(context: Context): Boolean {
        // Below API 33 there is no runtime POST_NOTIFICATIONS permission, so posting is treated as
        // allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
        return granted
    }
}
