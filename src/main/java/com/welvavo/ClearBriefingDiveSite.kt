/*
 * Callback that clears the dive's site by applying ClearBriefingSiteUpdate through the view model.
 */
package com.welvavo

internal class ClearBriefingDiveSite(
    private val viewModel: PreDiveViewModel,
    private val dive: BriefingDive,
) : () -> Unit {
    override fun invoke() {
        viewModel.updateBriefingDive(dive.id, ClearBriefingSiteUpdate)
    }
}
