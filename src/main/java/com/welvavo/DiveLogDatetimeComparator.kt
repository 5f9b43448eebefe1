/*
 * Orders dive logs newest first by comparing datetime with operands swapped.
 */
package com.welvavo

private class DiveLogDatetimeComparator<T> : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = compareValues((b as DiveLog).datetime, (a as DiveLog).datetime)
}
