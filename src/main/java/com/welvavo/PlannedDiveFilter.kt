/*
 * A predicate that keeps only dives whose status is PLANNED.
 */
package com.welvavo

internal object PlannedDiveFilter : (BriefingDive) -> Boolean {
    override fun invoke(dive: BriefingDive): Boolean {
        return dive.status == BriefingDiveStatus.PLANNED
    }
}
