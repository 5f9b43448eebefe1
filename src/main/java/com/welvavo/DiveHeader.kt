package com.welvavo

/**
 * One dive as listed on the dive computer before download; [id] is the dive's fingerprint and
 * [isNew] marks a dive not yet in the logbook.
 */
data class DiveHeader(
    val id: String,
    val datetime: String,
    val maxDepth: Double,
    val divetime: Int,
    val isNew: Boolean = false,
)
