package com.welvavo

/**
 * Transfer shape for a single (question, severity) pair.
 */
data class ExtraAnswerDto(
    val question: String,
    val severity: String,
)
