/*
 * Returns true only when nextDiveOrder is non-null and equals the dive's order.
 */
package com.welvavo

fun isHydrationEvaluatedForDive(
    hydration: BriefingHydrationUiState,
    dive: BriefingDive
): Boolean {
    return hydration.nextDiveOrder != null && hydration.nextDiveOrder == dive.order
}
