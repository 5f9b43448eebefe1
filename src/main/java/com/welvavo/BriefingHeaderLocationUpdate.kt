/*
 * Overwrites both header coordinates on a copy of the day; a null clears that coordinate rather
 * than keeping the old one.
 */
package com.welvavo

internal class BriefingHeaderLocationUpdate(private val latitude: Double?, private val longitude: Double?) : (BriefingDay) -> BriefingDay {
    override fun invoke(day: BriefingDay): BriefingDay {
        return day.copy(headerLatitude = latitude, headerLongitude = longitude)
    }
}
