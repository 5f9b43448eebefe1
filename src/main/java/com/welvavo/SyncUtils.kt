package com.welvavo

import java.time.Instant
import java.util.UUID

/**
 * Returns the current instant as an ISO-8601 UTC string.
 * Always ends with "Z" (never offset notation like "+00:00").
 */
fun nowUtcIso(): String = Instant.now().toString()   // Instant.toString() always ends in Z

/**
 * Ensures a datetime string ends with "Z" so downstream date parsing treats it as UTC.
 * A blank string yields the current time.
 *
 * Handles formats such as:
 *   - "2022-02-06T10:19:15Z"     → returned as-is
 *   - "2022-02-06T15:19:15+05:00" → returned as-is (offset preserved)
 *   - "2022-04-02"               → "2022-04-02T00:00:00Z"
 *   - "2022-04-02T00:00:00"      → "2022-04-02T00:00:00Z"
 */
fun String.ensureUtcSuffix(): String {
    if (isBlank()) return nowUtcIso()
    return when {
        endsWith('Z')       -> this
        // Any '+' counts as an offset; the regex below catches negative offsets such as "-05:00".
        contains('+')       -> this
        matches(Regex(".*[+-]\\d{2}:\\d{2}$")) -> this
        // "yyyy-MM-dd" gets midnight UTC, e.g. "2022-04-02" → "2022-04-02T00:00:00Z".
        length == 10 && this[4] == '-' && this[7] == '-' -> "${this}T00:00:00Z"
        else -> "${this}Z"
    }
}

/**
 * Generates a name-based UUID (version 3, MD5) for stable_dive_id.
 *
 * Strategy:
 *   1. If fingerprint is a real hardware fingerprint (not a "dive<N>" placeholder)
 *      → UUID from the fingerprint
 *   2. Otherwise → UUID from "deviceId|datetime|divetime"
 */
fun generateStableId(fingerprint: String?, deviceId: String, datetime: String, divetime: Int): String {
    // "dive12"-style placeholders fall back to the composite key, so equal inputs always give the
    // same id.
    val hasFingerprint = !fingerprint.isNullOrBlank() && !fingerprint.matches(Regex("^dive\\d+$"))
    val input = if (hasFingerprint) {
        fingerprint
    } else {
        "$deviceId|$datetime|$divetime"
    }
    // Name-based UUID (MD5): deterministic, so the same input yields the same id on every device.
    return UUID.nameUUIDFromBytes(input.toByteArray(Charsets.UTF_8)).toString()
}
