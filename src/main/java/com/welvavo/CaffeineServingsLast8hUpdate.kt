/*
 * Sets a briefing day's recent caffeine servings on a copy, clamping negative values to 0.0.
 */
package com.welvavo

internal class CaffeineServingsLast8hUpdate(private val value: Double) : (BriefingDay) -> BriefingDay {
    override fun invoke(day: BriefingDay): BriefingDay {
        return day.copy(caffeineServingsLast8h = value.coerceAtLeast(0.0))
    }
}
