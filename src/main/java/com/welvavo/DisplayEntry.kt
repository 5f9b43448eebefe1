/*
 * A sealed type that is either one dive or a trip with its dives, so a when over it can cover both
 * cases.
 */
package com.welvavo

// ════════════════════════════════════════════════════════════════════════
//  Data classes
// ════════════════════════════════════════════════════════════════════════

sealed class DisplayEntry {
    data class SingleDive(val dive: DiveLog) : DisplayEntry()
    data class TripEntry(
        val trip: DiveTrip,
        val dives: List<DiveLog>
    ) : DisplayEntry()
}
