package com.welvavo

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class PasswordVisibilityIcon(private val showPassword: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        // The icon shows what a tap will do: VisibilityOff while the password is visible. The
        // description matches for screen readers.
        Icon(
            imageVector = if (showPassword.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
            contentDescription = if (showPassword.value) "Hide password" else "Show password"
        )
    }
}
