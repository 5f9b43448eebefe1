/*
 * Selects a planned dive item's briefing dive id, typed as Any.
 */
package com.welvavo

@JvmField
val PlannedBriefingDiveId: (PlannedDiveListItem) -> Any = { it.briefingDiveId }
