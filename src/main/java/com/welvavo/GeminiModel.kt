/*
 * Pairs a model name with its display name, and neither may be null.
 */
package com.welvavo

data class GeminiModel(
    val name: String,
    val displayName: String
)
