/*
 * Returns a dive log's sync state, the same result as DiveLogSyncStateLambda.
 */
package com.welvavo

internal object DiveLogSyncStateCopyLambda : (DiveLog) -> SyncState {
    override fun invoke(dive: DiveLog): SyncState = dive.syncState
}
