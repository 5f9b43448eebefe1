/*
 * Draws a Cancel text button that hides the service date picker by setting its flag to false,
 * leaving the last-service date untouched.
 */
package com.welvavo

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ServicePickerCancelButton(
    private val showServicePicker: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = { showServicePicker.value = false },
            content = { Text("Cancel") }
        )
    }
}
