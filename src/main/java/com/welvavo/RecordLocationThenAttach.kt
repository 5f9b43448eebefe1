/*
 * Callback that asks the view model to record a location and passes it AttachSiteOnLocation, so
 * the resulting fix flows into the nearby-site attach step.
 */
package com.welvavo

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class RecordLocationThenAttach(
    private val viewModel: PreDiveViewModel,
    private val uiScope: CoroutineScope,
    private val dive: BriefingDive,
    private val pendingSiteChoice: MutableState<PendingDiveSiteChoice?>,
) : () -> Unit {
    override fun invoke() {
        viewModel.recordLocation(AttachSiteOnLocation(uiScope, dive, viewModel, pendingSiteChoice))
    }
}
