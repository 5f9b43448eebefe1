/*
 * Handshake reply: server schema version, current sync version and optional reset token.
 */
package com.welvavo

data class SyncHandshakeResponse(
    val schemaVersion: Int = 1,
    val currentSyncVersion: Long = 0,
    val syncResetToken: String? = null
)
