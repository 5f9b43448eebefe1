/*
 * Value type remembering a dive computer's key, transport, names and last connection.
 */
package com.welvavo

data class RememberedDiveComputer(
    val key: String,
    val transport: String,
    val modelName: String,
    val displayName: String,
    val lastConnectedAt: String,
)
