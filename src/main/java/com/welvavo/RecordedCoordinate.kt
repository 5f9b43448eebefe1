/*
 * Holds one latitude/longitude point. Its id defaults to a random UUID and recordedAt to the
 * current epoch milliseconds.
 */
package com.welvavo

import java.util.UUID

data class RecordedCoordinate(
    val id: String = UUID.randomUUID().toString(),
    val latitude: Double,
    val longitude: Double,
    val recordedAt: Long = System.currentTimeMillis(),
    val note: String? = null,
)
