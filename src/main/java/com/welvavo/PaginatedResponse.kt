/*
 * Pairs one page of items with its pagination metadata, both defaulted.
 */
package com.welvavo

data class PaginatedResponse<T>(
    val data: List<T> = emptyList(),
    val pagination: PaginationMeta = PaginationMeta()
)
