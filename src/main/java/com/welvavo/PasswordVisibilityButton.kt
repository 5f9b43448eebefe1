/*
 * Composable icon button that flips a shared password visibility flag on click and shows an icon
 * built from that same state.
 */
package com.welvavo

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class PasswordVisibilityButton(
    private val passwordVisibleState: MutableState<Boolean>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Flips the password visibility flag on each click
        val onToggle: () -> Unit = remember { { passwordVisibleState.value = !passwordVisibleState.value } }
        // The same state object goes to PasswordVisibilityIcon, whose returned composable is
        // invoked as the button's content.
        IconButton(onClick = onToggle) { PasswordVisibilityIcon(passwordVisibleState)() }
    }
}
