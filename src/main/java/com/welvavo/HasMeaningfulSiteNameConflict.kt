package com.welvavo

/**
 * True when both the stored site and the user name a site ("No Name" and blank count as unnamed)
 * and the names differ apart from case and surrounding spaces; attaching would then silently
 * replace the entered name with the stored one.
 */
internal fun hasMeaningfulSiteNameConflict(existing: String, entered: String?): Boolean {
    val stored = existing.trim().takeUnless { it.isBlank() || it == "No Name" } ?: return false
    val typed = entered?.trim()?.takeUnless { it.isBlank() } ?: return false
    return !stored.equals(typed, ignoreCase = true)
}
