package com.welvavo

internal class ToggleNewVisibility(
    private val showNew: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val current = this.showNew
        // Writes back the negation of the value just read from the same state.
        setNewPasswordShown(current, !isNewPasswordShown(current))
    }
}
