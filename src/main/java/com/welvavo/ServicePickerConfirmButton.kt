/*
 * Draws an OK button for the last-service picker. Clicking stores the selected date and passes it,
 * with the purchase date, interval and next-service state, to recalculateNextService. It then
 * closes the picker.
 */
package com.welvavo

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ServicePickerConfirmButton(
    private val pickerState: DatePickerState,
    private val dateOfLastServiceMs: MutableState<Long?>,
    private val dateOfBuyingMs: MutableState<Long?>,
    private val serviceInterval: MutableState<String>,
    private val nextServiceDateMs: MutableState<Long?>,
    private val showServicePicker: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = {
                dateOfLastServiceMs.value = pickerState.selectedDateMillis
                recalculateNextService(dateOfLastServiceMs, dateOfBuyingMs, serviceInterval, nextServiceDateMs)
                showServicePicker.value = false
            },
            content = { Text("OK") }
        )
    }
}
