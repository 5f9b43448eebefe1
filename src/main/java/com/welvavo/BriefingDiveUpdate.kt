/*
 * Rewrites only the dives whose id matches, on a copy of the briefing day; an unmatched id changes
 * nothing.
 */
package com.welvavo

internal class BriefingDiveUpdate(private val briefingDiveId: String, private val transform: (BriefingDive) -> BriefingDive) : (BriefingDay) -> BriefingDay {
    override fun invoke(day: BriefingDay): BriefingDay {
        return day.copy(dives = day.dives.map { if (it.id == briefingDiveId) transform(it) else it })
    }
}
