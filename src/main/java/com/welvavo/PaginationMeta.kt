/*
 * Page numbering and totals, defaulting to page 1, size 20, zero total.
 */
package com.welvavo

data class PaginationMeta(
    val page: Int = 1,
    val pageSize: Int = 20,
    val total: Int = 0,
    val totalPages: Int = 0
)
