/*
 * The two kinds a synced dive site can take: RECORDED or WISHLIST.
 */
package com.welvavo

enum class SyncedDiveSiteKind {
    RECORDED,
    WISHLIST,
}
