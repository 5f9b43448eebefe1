package com.welvavo

import androidx.compose.runtime.MutableState

private class NameChangeHandler(
    private val nameState: MutableState<String>,
) : (String) -> Unit {
    /**
     * Stores the raw text; trimming happens only when the center is saved.
     */
    override fun invoke(value: String) {
        nameState.value = value
    }
}
