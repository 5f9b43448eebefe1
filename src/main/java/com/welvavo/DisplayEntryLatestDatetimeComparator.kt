package com.welvavo

// Latest dive time of a trip (throws on a trip without dives), or the single dive's time.
private fun entryLatestDatetime(entry: DisplayEntry): String = when (entry) {
    is DisplayEntry.TripEntry -> entry.dives.maxOf { it.datetime }
    is DisplayEntry.SingleDive -> entry.dive.datetime
}

internal class DisplayEntryLatestDatetimeComparator<T> : Comparator<Any?> {
    /**
     * b is compared before a, so the latest entry sorts first. Datetimes compare as strings, and
     * anything else fails the cast.
     */
    override fun compare(a: Any?, b: Any?): Int = compareValues(entryLatestDatetime(b as DisplayEntry), entryLatestDatetime(a as DisplayEntry))
}
