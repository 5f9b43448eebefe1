/*
 * Holds one piece of dive equipment, with its service counters and sync bookkeeping, and derives
 * display values from it. computeServiceStatus checks the date rule first and returns ALERT or
 * WARNING from it straight away. Only if that rule does not fire does it go on to the dive-count
 * rule. toDisplayDate turns stored epoch millis into text for the screen.
 */
package com.welvavo

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.UUID

data class Equipment(
    val id: String = UUID.randomUUID().toString(),
    val type: String,
    val customTypeName: String? = null,
    val brand: String,
    val model: String,
    val serialNumber: String? = null,
    val actualDives: Int = 0,
    val divesAtLastService: Int = 0,
    val dateOfBuying: Long? = null,
    val dateOfLastService: Long? = null,
    val nextServiceDate: Long? = null,
    val serviceIntervalMonths: Int? = null,
    val maxDivesBeforeService: Int? = null,
    val isDefault: Boolean = false,
    val isStock: Boolean = false,
    val size: String? = null,
    val comment: String? = null,
    val lastServiceCenter: String? = null,
    val suitType: String? = null,
    val suitThickness: Int? = null,
    val createdAt: String = "",
    val updatedAt: String = "",
    val deletedAt: String? = null,
    val syncState: SyncState = SyncState.CLEAN,
    val syncVersion: Long = 0,
    val rejectionCount: Int = 0,
    val lastRejectedAt: String? = null,
    val lastServerVersionSeen: Long? = null,
)

// ---------------------------------------------------------------------------
// Display helpers
// ---------------------------------------------------------------------------

private val displayFmt = DateTimeFormatter.ofPattern("dd MMM yyyy")

/** Compute service status from current equipment state (no Context needed). */
fun Equipment.computeServiceStatus(): ServiceStatus {
    val today = LocalDate.now()

    // Time-based
    val nextDate: LocalDate? = nextServiceDate?.let { ms ->
        try { Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate() } catch (_: Exception) { null }
    } ?: run {
        // Used only when nextServiceDate is null or cannot be converted: the due date becomes the
        // last service date, or failing that the buying date, plus the interval.
        val base = (dateOfLastService ?: dateOfBuying)
            ?.let { ms -> try { Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate() } catch (_: Exception) { null } }
        val months = serviceIntervalMonths?.toLong() ?: 0L
        // With no base date or no positive interval, there is no time rule and only the dive rule
        // can apply.
        if (base != null && months > 0) {
            try { base.plusMonths(months) } catch (_: Exception) { null }
        } else null
    }
    if (nextDate != null) {
        // If the day count fails, 999 keeps it out of the 30-day WARNING window.
        val daysLeft = try { ChronoUnit.DAYS.between(today, nextDate) } catch (_: Exception) { 999L }
        // A due date of today or earlier is ALERT; a due date 20 days ahead gives daysLeft 20,
        // which is WARNING.
        if (!today.isBefore(nextDate)) return ServiceStatus.ALERT
        if (daysLeft <= 30) return ServiceStatus.WARNING
    }

    // Dive-based
    val maxDives  = maxDivesBeforeService ?: 0
    /**
     * Dives since the last service, e.g. 142 − 100 = 42.
     */
    val diveDelta = actualDives - divesAtLastService
    if (maxDives > 0) {
        if (diveDelta >= maxDives)                   return ServiceStatus.ALERT
        // With maxDives 50, a delta of 42 reaches 40 and warns. With maxDives 10 or less, any
        // delta of zero or more warns.
        if (diveDelta >= maxDives - 10) return ServiceStatus.WARNING
    }
    /**
     * Neither rule fired, including equipment with no rule set.
     */
    return ServiceStatus.OK
}

/** Format epoch millis as "dd MMM yyyy", or "" if null or not positive. */
fun Long?.toDisplayDate(): String {
    return try {
        if (this != null && this > 0) {
            Instant.ofEpochMilli(this)
                .atZone(ZoneId.systemDefault())
                .toLocalDate()
                .format(displayFmt)
        } else ""
    } catch (_: Exception) { "" }
}
