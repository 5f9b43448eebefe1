/*
 * Pairs a wishlist site with its distance in meters from a queried point.
 */
package com.welvavo

data class WishlistSiteMatch(
    val site: WishlistSite,
    val distanceM: Double,
)
