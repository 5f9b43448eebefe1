/*
 * Location text callback that stores the typed text, clears any validation error, and opens the
 * hint menu only when the text has a non-blank character.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class LocationTextChange(
    private val locationText: MutableState<String>,
    private val validationError: MutableState<String?>,
    private val locationMenuExpanded: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(it: String): Unit {
        locationText.value = it
        validationError.value = null
        // For example, "  " closes the menu, while "a" opens it.
        locationMenuExpanded.value = it.isNotBlank()
    }
}
