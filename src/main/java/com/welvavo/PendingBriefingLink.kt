package com.welvavo

/**
 * Identifies a mission in the dive briefing.
 *
 * @property briefingDayId  ID of the day in the briefing.
 * @property briefingDiveId ID of the specific planned dive.
 */
private data class PendingBriefingLink(
    val briefingDayId: String,
    val briefingDiveId: String,
)
