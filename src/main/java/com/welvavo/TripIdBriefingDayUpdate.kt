/*
 * Copies a briefing day, replacing only its tripId.
 */
package com.welvavo

internal class TripIdBriefingDayUpdate(
    private val tripId: String
) : (BriefingDay) -> BriefingDay {
    override fun invoke(day: BriefingDay): BriefingDay = day.copy(tripId = tripId)
}
