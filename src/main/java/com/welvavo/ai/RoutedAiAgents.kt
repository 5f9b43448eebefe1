/*
 * Holds a routing result: a required primary agent and score, plus an optional secondary agent
 * whose score defaults to 0.0.
 */
package com.welvavo.ai

data class RoutedAiAgents(
    val primary: AiScreenAgent,
    val secondary: AiScreenAgent? = null,
    val primaryScore: Double,
    val secondaryScore: Double = 0.0,
    val reasons: List<String> = emptyList()
)
