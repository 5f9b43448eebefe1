/*
 * Holds the next-dive form values, keeping the manual dive time as ISO local date-time text.
 */
package com.welvavo

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

data class DashboardNextDiveDraft(
    val location: String = "",
    val siteName: String = "",
    val tripId: String? = null,
    val manualDiveDateTimeIso: String? = null
) {
    @Suppress("TooGenericExceptionCaught")
    fun manualDiveDateTime(): LocalDateTime? {
        // Whitespace is trimmed first; null or blank text returns null without parsing.
        val raw = manualDiveDateTimeIso?.trim()?.takeIf { it.isNotBlank() } ?: return null
        return try {
            LocalDateTime.parse(raw, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
        } catch (e: Throwable) {
            null
        }
    }
}
