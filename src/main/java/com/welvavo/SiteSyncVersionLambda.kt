/*
 * Reads a synced dive site's sync version, which is null when none is set.
 */
package com.welvavo

internal object SiteSyncVersionLambda : (SyncedDiveSite) -> Long? {
    override fun invoke(site: SyncedDiveSite): Long? = site.syncVersion
}
