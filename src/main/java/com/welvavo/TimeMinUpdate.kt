/*
 * Update that replaces only the dive's time text with the sanitized value.
 */
package com.welvavo

internal class TimeMinUpdate(
    private val sanitized: String,
) : (BriefingDive) -> BriefingDive {
    override fun invoke(it: BriefingDive): BriefingDive {
        return it.copy(timeMin = sanitized)
    }
}
