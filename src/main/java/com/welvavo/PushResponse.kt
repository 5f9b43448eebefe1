package com.welvavo

/** Response to a sync push. */
data class PushResponse(
    val schemaVersion: Int = 1,
    val results: PushResults = PushResults()
)
