/*
 * A no-argument callback that starts the runtime request for ACCESS_FINE_LOCATION; the launcher's
 * Boolean result says whether it was granted.
 */
package com.welvavo

import androidx.activity.compose.ManagedActivityResultLauncher
import kotlin.Unit
import kotlin.jvm.functions.Function0

/** Asks for the fine location permission through [permissionLauncher]. */
internal class RequestFineLocationPermission(
    private val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>
) : Function0<Unit> {
    override fun invoke() {
        permissionLauncher.launch("android.permission.ACCESS_FINE_LOCATION")
    }
}
