/*
 * Sorts by order; each element must be a BriefingDive, else the cast fails.
 */
package com.welvavo

import kotlin.comparisons.compareValues

class PlannedDivesOrderComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as BriefingDive).order, (o2 as BriefingDive).order)
    }
}
