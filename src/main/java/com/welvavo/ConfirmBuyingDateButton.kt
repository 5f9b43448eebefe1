/*
 * Composable OK button for the buying-date picker that commits the picked date, recomputes the
 * next service date from the shared states, and then closes the picker.
 */
package com.welvavo

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ConfirmBuyingDateButton(
    private val pickerState: DatePickerState,
    private val dateOfBuyingMs: MutableState<Long?>,
    private val dateOfLastServiceMs: MutableState<Long?>,
    private val serviceInterval: MutableState<String>,
    private val nextServiceDateMs: MutableState<Long?>,
    private val showBuyingPicker: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = {
                dateOfBuyingMs.value = pickerState.selectedDateMillis
                recalculateNextService(
                    dateOfLastServiceMs,
                    dateOfBuyingMs,
                    serviceInterval,
                    nextServiceDateMs
                )
                showBuyingPicker.value = false
            },
            content = { Text("OK") }
        )
    }
}
