/*
 * Sorts briefing dives in ascending order of their order value; if order is null, that dive sorts
 * first.
 */
package com.welvavo

import java.util.Comparator

internal class DashboardOrderComparator : Comparator<BriefingDive> {
    override fun compare(first: BriefingDive, second: BriefingDive): Int {
        return compareValues(first.order, second.order)
    }
}
