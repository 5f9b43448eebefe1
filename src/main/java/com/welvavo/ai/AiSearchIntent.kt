/*
 * Names the kinds of search a query can be classified as.
 */
package com.welvavo.ai

enum class AiSearchIntent {
    STRUCTURED_FILTER,
    TEXT_LOOKUP,
    MIXED
}
