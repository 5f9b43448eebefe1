/*
 * Sets max depth and refreshes the average depth with an estimate from the profile shape, unless
 * the average was set by hand.
 */
package com.welvavo

internal class MaxDepthUpdate(
    private val clean: String,
) : (BriefingDive) -> BriefingDive {
    override fun invoke(it: BriefingDive): BriefingDive {
        val est = DiveContextSnapshotBuilders.estimatedAvgDepthText(clean, it.profileShape)
        return it.copy(
            maxDepthM = clean,
            avgDepthM = if (it.avgDepthOverridden) it.avgDepthM else est,
        )
    }
}
