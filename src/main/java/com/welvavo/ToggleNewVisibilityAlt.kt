package com.welvavo

// The confirm field shares the new-password visibility state.
internal class ToggleNewVisibilityAlt(
    private val showNew: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    /**
     * Same body as ToggleNewVisibility; both flip the single showNew state.
     */
    override fun invoke() {
        setNewPasswordShown(showNew, !isNewPasswordShown(showNew))
    }
}
