package com.welvavo

/** An incoming dive log paired with the existing log it conflicts with. */
data class DiveConflict(
    val incoming: DiveLog,
    val existing: DiveLog
)
