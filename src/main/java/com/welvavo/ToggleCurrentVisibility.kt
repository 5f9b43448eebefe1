/*
 * Flips the current-password visibility flag by reading its present value and storing the negation
 * in the same state.
 */
package com.welvavo

internal class ToggleCurrentVisibility(
    private val showCurrent: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setCurrentPasswordShown(showCurrent, !isCurrentPasswordShown(showCurrent))
    }
}
