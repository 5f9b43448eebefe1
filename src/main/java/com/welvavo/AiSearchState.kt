/*
 * AI search progress: idle, loading, done with a match count, or error.
 */
package com.welvavo

sealed class AiSearchState {
    object Idle : AiSearchState()
    object Loading : AiSearchState()
    data class Done(val matchCount: Int) : AiSearchState()
    data class Error(val message: String) : AiSearchState()
}
