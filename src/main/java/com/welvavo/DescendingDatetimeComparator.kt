package com.welvavo

/**
 * Orders headers newest first by datetime, and equal datetimes compare as 0.
 */
internal class DescendingDatetimeComparator : Comparator<DiveHeader> {
    override fun compare(o1: DiveHeader, o2: DiveHeader): Int {
        // Newest first: b vs a (reversed)
        return compareValues(o2.datetime, o1.datetime)
    }
}
