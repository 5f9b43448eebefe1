package com.welvavo

import androidx.compose.runtime.MutableState

/** Updates the free-text buddy field as the user types. */
private class BuddyFreeTextUpdater(
    private val freeText: MutableState<String>,
) : (String) -> Unit {
    /**
     * Stores the text as typed; splitting and trimming happen only on submit.
     */
    override fun invoke(text: String) {
        freeText.value = text
    }
}
