/*
 * Maps a synced dive site to the name of its kind enum.
 */
package com.welvavo

internal object SiteKindNameLambda : (SyncedDiveSite) -> String {
    override fun invoke(site: SyncedDiveSite): String = site.kind.name
}
