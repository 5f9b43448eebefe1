/*
 * Reads a cylinder's sync state as a reusable, stateless function object.
 */
package com.welvavo

internal object CylinderSyncStateLambda : (Cylinder) -> SyncState {
    override fun invoke(cylinder: Cylinder): SyncState = cylinder.syncState
}
