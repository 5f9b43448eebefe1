package com.welvavo

/**
 * An answer to an extra health question together with its severity.
 */
data class ExtraAnswer(
    /** The question text. */
    val question: String = "",
    /** Severity assessed for this answer; defaults to NONE. */
    val severity: String = "NONE",
)
