/*
 * Holds an optional error text, code and list of detail entries.
 */
package com.welvavo

data class BackendErrorResponse(
    val error: String? = null,
    val code: String? = null,
    val details: List<BackendErrorDetail>? = null,
)
