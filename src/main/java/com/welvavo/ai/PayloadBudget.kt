/*
 * Limits that size the parts of an AI prompt payload.
 */
package com.welvavo.ai

data class PayloadBudget(
    val maxChars: Int,
    val maxDives: Int,
    val maxSamples: Int,
    val maxEventsPerDive: Int,
    val maxNotesChars: Int
)
