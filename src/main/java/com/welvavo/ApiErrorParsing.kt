/*
 * Pulls a display message or an error code out of a backend JSON error body, giving null on blank
 * input or any parse failure.
 */
package com.welvavo

import com.google.gson.Gson

const val ERROR_CODE_EMAIL_NOT_VERIFIED = "EMAIL_NOT_VERIFIED"

fun parseBackendErrorMessage(rawJson: String?): String? {
    if (rawJson.isNullOrBlank()) return null
    return runCatching {
        val parsed = Gson().fromJson(rawJson, BackendErrorResponse::class.java)
        // Prefers a non-blank top-level error, then the first details entry's message.
        parsed.error?.takeIf { it.isNotBlank() }
            ?: parsed.details?.firstOrNull()?.message?.takeIf { it.isNotBlank() }
    }.getOrNull()
}

fun parseBackendErrorCode(rawJson: String?): String? {
    if (rawJson.isNullOrBlank()) return null
    return runCatching {
        val parsed = Gson().fromJson(rawJson, BackendErrorResponse::class.java)
        parsed.code
    }.getOrNull()
}
