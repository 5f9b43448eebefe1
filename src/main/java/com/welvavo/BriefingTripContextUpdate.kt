/*
 * Returns a copy of a briefing day set to the given trip id.
 */
package com.welvavo

internal class BriefingTripContextUpdate(private val tripId: String) : (BriefingDay) -> BriefingDay {
    override fun invoke(day: BriefingDay): BriefingDay {
        return day.copy(tripId = tripId)
    }
}
