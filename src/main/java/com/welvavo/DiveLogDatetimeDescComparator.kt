package com.welvavo

import kotlin.comparisons.compareValues

/** Comparatore per ordinare i DiveLog per data in ordine decrescente (più recente prima). */
class DiveLogDatetimeDescComparator : Comparator<DiveLog> {
    /**
     * Arguments are swapped so newer datetimes sort first; equal values give zero.
     */
    override fun compare(a: DiveLog, b: DiveLog) = compareValues(b.datetime, a.datetime)
}
