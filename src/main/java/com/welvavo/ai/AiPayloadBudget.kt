/*
 * Fixed size limits for AI payloads, one PayloadBudget per feature or screen mode. The screen's
 * single mode allows the most dives and events but one sample. Multi trades dive detail for eight
 * samples, and full takes twelve samples with zero dives and events. Search has the largest
 * character and sample limits.
 */
package com.welvavo.ai

object AiPayloadBudget {
    val AI_SCREEN_SINGLE = PayloadBudget(
        maxChars = 6000,
        maxSamples = 1,
        maxDives = 25,
        maxEventsPerDive = 8,
        maxNotesChars = 300,
    )

    val AI_SCREEN_MULTI = PayloadBudget(
        maxChars = 7000,
        maxSamples = 8,
        maxDives = 20,
        maxEventsPerDive = 5,
        maxNotesChars = 200,
    )

    val AI_SCREEN_FULL = PayloadBudget(
        maxChars = 6500,
        maxSamples = 12,
        maxDives = 0,
        maxEventsPerDive = 0,
        maxNotesChars = 120,
    )

    val AI_SEARCH = PayloadBudget(
        maxChars = 12000,
        maxSamples = 200,
        maxDives = 0,
        maxEventsPerDive = 0,
        maxNotesChars = 200,
    )

    val DEBRIEF_QUESTIONS = PayloadBudget(
        maxChars = 3500,
        maxSamples = 1,
        maxDives = 0,
        maxEventsPerDive = 6,
        maxNotesChars = 200,
    )

    val DEBRIEF_ASSESSMENT = PayloadBudget(
        maxChars = 4500,
        maxSamples = 1,
        maxDives = 0,
        maxEventsPerDive = 8,
        maxNotesChars = 300,
    )
}
