/*
 * Sets a briefing day's recent alcohol units on a copy, clamping negative values to 0.0.
 */
package com.welvavo

internal class AlcoholUnitsLast12hUpdate(private val value: Double) : (BriefingDay) -> BriefingDay {
    override fun invoke(day: BriefingDay): BriefingDay {
        return day.copy(alcoholUnitsLast12h = value.coerceAtLeast(0.0))
    }
}
