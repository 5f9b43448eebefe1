/*
 * Fills the first open dive slot of the active briefing day with a site, date and time, appending
 * a new slot when none is open, up to four per day. Results leave the updateActiveBriefing lambda
 * through the captured allPlanned and plannedOrder locals, and reminders are rescheduled before
 * the result is built.
 */
package com.welvavo

import android.app.Application
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

suspend fun DashboardViewModel.planNextDiveFromDashboardSuspend(
    siteName: String,
    location: String,
    tripId: String?,
    diveDateTime: LocalDateTime?,
): DashboardPlanDiveResult {
    // A blank site name falls back to the trimmed location, so a site of '  ' with a location of '
    // Reef ' gives 'Reef'.
    val normalizedSite = siteName.trim().ifBlank { location.trim() }
    val normalizedTrip = tripId?.takeIf { it.isNotBlank() }
    val normalizedTime = diveDateTime
        ?.toLocalTime()
        ?.format(DateTimeFormatter.ofPattern("HH:mm"))

    if (normalizedSite.isBlank() && normalizedTime == null) {
        return DashboardPlanDiveResult.Invalid("Add dive site/location or dive time before planning.")
    }

    var allPlanned = false
    var plannedOrder: Int? = null
    updateActiveBriefing { day ->
        val orderedDives = day.dives.sortedBy { it.order }
        // First dive slot that is still open for planning
        val targetIndex = orderedDives.indexOfFirst {
            it.status == BriefingDiveStatus.PLANNED && !isBriefingDivePlanned(it)
        }
        val mutableDives = orderedDives.toMutableList()
        val index = if (targetIndex >= 0) {
            targetIndex
        } else {
            val nextOrder = mutableDives.size + 1
            // With four dives and none open, nextOrder is 5, so the day is returned unchanged and
            // AllFourPlanned is reported.
            if (nextOrder > 4) {
                allPlanned = true
                return@updateActiveBriefing day
            }
            mutableDives += BriefingDive(order = nextOrder)
            mutableDives.lastIndex
        }
        // Inputs that are absent keep the slot's existing values, so planning again overwrites
        // only what was supplied.
        val updatedDive = mutableDives[index].copy(
            dateLocal = diveDateTime?.toLocalDate()?.toString()
                ?: mutableDives[index].dateLocal,
            startTimeLocal = normalizedTime ?: mutableDives[index].startTimeLocal,
            siteName = if (normalizedSite.isNotBlank()) normalizedSite else mutableDives[index].siteName,
        )
        mutableDives[index] = updatedDive
        plannedOrder = updatedDive.order
        day.copy(
            tripId = normalizedTrip ?: day.tripId,
            dives = mutableDives,
        )
    }
    ReminderScheduler.scheduleAll(getApplication<Application>())
    return when {
        allPlanned -> DashboardPlanDiveResult.AllFourPlanned
        // plannedOrder is still null only if the lambda never assigned it.
        plannedOrder != null -> DashboardPlanDiveResult.Planned(plannedOrder!!)
        else -> DashboardPlanDiveResult.Invalid("Could not plan dive.")
    }
}
