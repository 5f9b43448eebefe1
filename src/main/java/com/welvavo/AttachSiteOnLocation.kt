/*
 * Turns a location callback into a coroutine launch, so the suspending nearby-site lookup and
 * attach runs in the UI scope; each fix passed to invoke starts its own launch.
 */
package com.welvavo

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AttachSiteOnLocation(
    private val uiScope: CoroutineScope,
    private val dive: BriefingDive,
    private val viewModel: PreDiveViewModel,
    private val pendingSiteChoice: MutableState<PendingDiveSiteChoice?>,
) : (Double, Double) -> Unit {
    override fun invoke(lat: Double, lon: Double) {
        uiScope.launch {
            attachDiveSiteNearby(dive, viewModel, lat, lon, pendingSiteChoice)
        }
    }
}
