/*
 * Draws an OK button for the next-service picker. Clicking copies the picker's selected date into
 * the stored next-service date and then hides the picker.
 */
package com.welvavo

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class NextServicePickerConfirmButton(
    private val pickerState: DatePickerState,
    private val nextServiceDateMs: MutableState<Long?>,
    private val showNextServicePicker: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = {
                nextServiceDateMs.value = pickerState.selectedDateMillis
                showNextServicePicker.value = false
            },
            content = { Text("OK") }
        )
    }
}
