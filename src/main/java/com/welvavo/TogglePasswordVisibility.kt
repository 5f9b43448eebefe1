package com.welvavo

internal class TogglePasswordVisibility(
    private val showPass: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    /**
     * Flips the shared state, so every reader of showPassword recomposes.
     */
    override fun invoke() {
        val current = this.showPass
        // Writes back the negation of the value just read from the same state.
        setCloudAccountPasswordShown(current, !isCloudAccountPasswordShown(current))
    }
}
