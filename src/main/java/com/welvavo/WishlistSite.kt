/*
 * A wishlist site with coordinates, whose id and both timestamps get fresh values when not given.
 */
package com.welvavo

import java.util.UUID

data class WishlistSite(
    val id: String = UUID.randomUUID().toString(),
    val name: String = "No Name",
    val locationLabel: String = "",
    val latitude: Double,
    val longitude: Double,
    val createdAt: String = nowUtcIso(),
    val updatedAt: String = nowUtcIso(),
)
