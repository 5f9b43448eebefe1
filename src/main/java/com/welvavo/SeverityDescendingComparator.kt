/*
 * Orders findings by severity ordinal, highest first, by swapping the arguments passed to
 * compareValues.
 */
package com.welvavo

import com.welvavo.profileanalysis.DiveFinding
import kotlin.comparisons.compareValues

private class SeverityDescendingComparator<T> : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int = compareValues((o2 as DiveFinding).severity.ordinal, (o1 as DiveFinding).severity.ordinal)
}
