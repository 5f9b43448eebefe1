package com.welvavo

/**
 * Visible only in this file. Equality compares level, tag and message together.
 */
private data class DcLogRow(
    val level: DcLogLevel,
    val tag: String,
    val message: String
)
