/*
 * Reads a dive log's sync state as a reusable, stateless function object.
 */
package com.welvavo

internal object DiveLogSyncStateLambda : (DiveLog) -> SyncState {
    override fun invoke(dive: DiveLog): SyncState = dive.syncState
}
