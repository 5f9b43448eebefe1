/*
 * Orders dive centers by name, via compareValues on their names.
 */
package com.welvavo

class DiveCenterNameComparator : Comparator<DiveCenter> {
    override fun compare(a: DiveCenter, b: DiveCenter) = compareValues(a.name, b.name)
}
