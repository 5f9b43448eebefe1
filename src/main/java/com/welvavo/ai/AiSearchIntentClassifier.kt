/*
 * Classifies a search query by checking its lowercased text for substrings from two keyword lists.
 * Text keywords alone give TEXT_LOOKUP, and both kinds together give MIXED. Any other query,
 * including one that matches neither list, becomes STRUCTURED_FILTER.
 */
package com.welvavo.ai

object AiSearchIntentClassifier {
    fun classify(query: String): AiSearchIntent {
        val q = query.lowercase()
        
        // Heuristics for text lookup / keywords
        val textKeywords = listOf(
            "mention", "contains", "notes", "comment", "said", "wrote", "text", "keyword"
        )
        
        // Heuristics for structured filtering
        val structuredKeywords = listOf(
            "<", ">", "<=", ">=", "=", "between", "temperature", "depth", "duration",
            "sac", "gas", "risk", "and"
        )
        
        // contains() matches substrings, so a keyword also counts when it sits inside a longer
        // word.
        val hasTextMatch = textKeywords.any { q.contains(it) }
        val hasStructuredMatch = structuredKeywords.any { q.contains(it) }
        
        // For example, "notes with depth > 30" hits "notes" and "depth", so it is classified
        // MIXED.
        return when {
            hasTextMatch && hasStructuredMatch -> AiSearchIntent.MIXED
            hasTextMatch -> AiSearchIntent.TEXT_LOOKUP
            else -> AiSearchIntent.STRUCTURED_FILTER
        }
    }
}
