package com.welvavo

/** Dives of a known trip become one trip entry; the others stand alone; the latest entry comes first. */
internal fun myDivesDisplayEntries(dives: List<DiveLog>, trips: List<DiveTrip>): List<DisplayEntry> {
    val tripsById = trips.associateBy { it.id }
    val (inTrip, single) = dives.partition { it.tripId in tripsById }
    val tripEntries = inTrip.groupBy { it.tripId!! }
        .map { (id, tripDives) -> DisplayEntry.TripEntry(tripsById.getValue(id), tripDives.sortedByDescending { it.datetime }) }
    return (tripEntries + single.map { DisplayEntry.SingleDive(it) })
        .sortedWith(DisplayEntryLatestDatetimeComparator<DisplayEntry>())
}
