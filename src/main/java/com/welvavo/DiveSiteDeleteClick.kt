/*
 * Click handler that passes the dive site's id to onDelete.
 */
package com.welvavo

private class DiveSiteDeleteClick(
    private val onDelete: (String) -> Unit,
    private val site: SyncedDiveSite,
) : () -> Unit {
    override fun invoke() {
        onDelete(site.id)
    }
}
