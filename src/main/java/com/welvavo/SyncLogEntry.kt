/*
 * One sync log line. toString pads the level name to five characters so columns line up.
 */
package com.welvavo

data class SyncLogEntry(
    val id: Long,
    val timestamp: String,
    val level: SyncLogLevel,
    val tag: String,
    val message: String
) {
    override fun toString(): String = "[$timestamp] ${level.name.padEnd(5)} [$tag] $message"
}
