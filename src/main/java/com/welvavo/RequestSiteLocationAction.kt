/*
 * Action for the site-location button: it picks a path from the permission status before any
 * location is recorded and a site attached.
 */
package com.welvavo

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class RequestSiteLocationAction(
    private val permissionStatus: PermissionStatus,
    private val onOpenSettings: () -> Unit,
    private val onRequestPermissionWithAction: (() -> Unit) -> Unit,
    private val viewModel: PreDiveViewModel,
    private val uiScope: CoroutineScope,
    private val dive: BriefingDive,
    private val pendingSiteChoice: MutableState<PendingDiveSiteChoice?>,
) : () -> Unit {
    override fun invoke() {
        val doIt = RecordLocationThenAttach(viewModel, uiScope, dive, pendingSiteChoice)
        // Granted records at once, and permanently denied opens settings. Any other status
        // requests permission and passes along the record-and-attach action.
        when (permissionStatus) {
            PermissionStatus.Granted -> doIt()
            PermissionStatus.PermanentlyDenied -> onOpenSettings()
            else -> onRequestPermissionWithAction(doIt)
        }
    }
}
