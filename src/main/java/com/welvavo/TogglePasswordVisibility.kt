package com.welvavo

import androidx.compose.runtime.MutableState

private class TogglePasswordVisibility(
    private val showPassword: MutableState<Boolean>
) : () -> Unit {
    /**
     * Flips the shared state, so every reader of showPassword recomposes.
     */
    override fun invoke() {
        showPassword.value = !showPassword.value
    }
}
