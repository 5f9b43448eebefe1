/*
 * Draws a Cancel text button that hides the next-service date picker by setting its flag to false,
 * leaving any stored date as it was.
 */
package com.welvavo

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class NextServicePickerCancelButton(
    private val showNextServicePicker: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = { showNextServicePicker.value = false },
            content = { Text("Cancel") }
        )
    }
}
