/*
 * Reads a synced dive site's sync state as a reusable function object.
 */
package com.welvavo

internal object SiteSyncStateLambda : (SyncedDiveSite) -> SyncState {
    override fun invoke(site: SyncedDiveSite): SyncState = site.syncState
}
