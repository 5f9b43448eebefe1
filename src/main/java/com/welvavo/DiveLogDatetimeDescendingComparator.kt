package com.welvavo

import kotlin.comparisons.compareValues

// Sort by datetime descending (newest first)
class DiveLogDatetimeDescendingComparator<T> : java.util.Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // Swapped arguments give newest first; non-DiveLog elements throw ClassCastException.
        return compareValues((o2 as DiveLog).datetime, (o1 as DiveLog).datetime)
    }
}
