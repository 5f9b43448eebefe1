/*
 * Names the AI features; AiPayloadInspectorLog prefixes each log line with the constant's name.
 */
package com.welvavo.ai

enum class AiFeature {
    AI_SCREEN,
    AI_SEARCH,
    DEBRIEF_QUESTIONS,
    DEBRIEF_ASSESSMENT,
}
