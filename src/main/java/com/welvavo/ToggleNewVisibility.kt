/*
 * Flips the new-password visibility flag by storing the negation of its present value back into
 * showNew.
 */
package com.welvavo

internal class ToggleNewVisibility(
    private val showNew: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setNewPasswordShown(showNew, !isNewPasswordShown(showNew))
    }
}
