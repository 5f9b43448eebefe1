/*
 * Composable Cancel button that closes the buying-date picker by clearing its shared flag, leaving
 * any stored buying date as it was.
 */
package com.welvavo

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class CloseBuyingPickerButton(
    private val showBuyingPicker: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = { showBuyingPicker.value = false },
            content = { Text("Cancel") }
        )
    }
}
