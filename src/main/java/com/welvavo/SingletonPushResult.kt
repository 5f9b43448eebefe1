package com.welvavo

/**
 * Server's answer to pushing a singleton record.
 *
 * @property accepted Whether the server accepted the push.
 * @property reason Why the push was not accepted, if given.
 * @property serverUpdatedAt The server's last-write timestamp for the record.
 * @property serverSyncVersion The server's sync version for the record.
 */
data class SingletonPushResult(
    val accepted: Boolean = false,
    val reason: String? = null,
    val serverUpdatedAt: String? = null,
    val serverSyncVersion: Long? = null
)
