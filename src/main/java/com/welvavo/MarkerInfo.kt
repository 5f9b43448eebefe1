/*
 * One map point with its name, coordinates, optional depth and last-dive text, and origin.
 */
package com.welvavo

data class MarkerInfo(
    val name: String,
    val lat: Double,
    val lng: Double,
    val maxDepth: Double?,
    val lastDived: String?,
    val source: MarkerSource
)
