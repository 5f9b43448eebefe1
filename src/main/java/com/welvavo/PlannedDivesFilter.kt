/*
 * Predicate that keeps only briefing dives whose status is PLANNED.
 */
package com.welvavo

private object PlannedDivesFilter : (BriefingDive) -> Boolean {
    override fun invoke(dive: BriefingDive): Boolean {
        return dive.status == BriefingDiveStatus.PLANNED
    }
}
