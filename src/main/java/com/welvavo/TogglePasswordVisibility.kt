/*
 * Callback that flips the shared flag by reading its current value and writing back the negation.
 */
package com.welvavo

internal class TogglePasswordVisibility(
    private val showPass: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setCloudAccountPasswordShown(showPass, !isCloudAccountPasswordShown(showPass))
    }
}
