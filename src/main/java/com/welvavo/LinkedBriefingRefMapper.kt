package com.welvavo

/**
 * Maps a nullable briefing-link field on [DiveLog] to a [BriefingLinkRef],
 * preferring the primary linkedBriefingDayId + linkedBriefingDiveId over the
 * `plannedSnapshot` cached copies. Returns null if either is missing from
 * both sources.
 */
object LinkedBriefingRefMapper
        : (DiveLog) -> MyDivesViewModel.BriefingLinkRef? {
    override fun invoke(dive: DiveLog): MyDivesViewModel.BriefingLinkRef? {
        // A blank string counts as missing, so a blank primary id falls through to the snapshot
        // copy.
        val day =
                dive.linkedBriefingDayId?.takeIf { it.isNotBlank() }
                        ?: dive.plannedSnapshot?.briefingDayId?.takeIf { it.isNotBlank() }
                                ?: return null
        val briefing =
                dive.linkedBriefingDiveId?.takeIf { it.isNotBlank() }
                        ?: dive.plannedSnapshot?.briefingDiveId?.takeIf { it.isNotBlank() }
                                ?: return null
        // Day and dive can come from different sources, e.g. the day from linkedBriefingDayId and
        // the dive from plannedSnapshot.
        return MyDivesViewModel.BriefingLinkRef(
                                day,
                                briefing,
                        )
    }
}
