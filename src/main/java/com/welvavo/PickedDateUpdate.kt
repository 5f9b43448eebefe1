/*
 * Copies a dive, setting dateLocal to the picked date as yyyy-MM-dd.
 */
package com.welvavo

import java.time.LocalDate

private class PickedDateUpdate(
    private val picked: LocalDate,
) : (BriefingDive) -> BriefingDive {
    override fun invoke(p1: BriefingDive) = p1.copy(dateLocal = picked.toString())
}
