/*
 * Composable callable that draws an eye icon for a password-visibility flag held in a caller-owned
 * MutableState. Writing the flag elsewhere, such as from a toggle action, recomposes this icon.
 */
package com.welvavo

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class PasswordVisibilityIcon(
    private val passwordVisibleState: MutableState<Boolean>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Reading through the delegate subscribes this composable to the state.
        val isPasswordVisible by passwordVisibleState
        // The icon shows what a tap would do: a visible password gets the crossed-out eye and
        // "Hide password".
        Icon(
            imageVector = if (isPasswordVisible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
            contentDescription = if (isPasswordVisible) "Hide password" else "Show password",
            modifier = Modifier.size(18.dp)
        )
    }
}
