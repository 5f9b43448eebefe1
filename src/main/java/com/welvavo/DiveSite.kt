/*
 * Dive site with coordinates; defaults supply a random UUID id and nowUtcIso timestamps.
 */
package com.welvavo

import java.util.UUID

data class DiveSite(
    val id: String = UUID.randomUUID().toString(),
    val name: String = "No Name",
    val latitude: Double,
    val longitude: Double,
    val createdAt: String = nowUtcIso(),
    val updatedAt: String = nowUtcIso()
)
