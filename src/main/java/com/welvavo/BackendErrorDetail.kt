/*
 * Holds an optional path and message for one error detail.
 */
package com.welvavo

data class BackendErrorDetail(
    val path: String? = null,
    val message: String? = null,
)
