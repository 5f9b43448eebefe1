package com.welvavo

/**
 * One upload of the second push stage: a [PushRequest] holding a batch of dives (and, in the last
 * step, the interviews), a [label] for the sync log and a [progressLabel] for the progress text.
 */
data class Stage2PushStep(
    val request: PushRequest,
    val label: String,
    val progressLabel: String = "Uploading…"
)
