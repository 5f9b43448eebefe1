/*
 * Callable that copies the picker's selected date into the birth date state, then hides the
 * picker.
 */
package com.welvavo

import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.MutableState

internal class ConfirmBirthDate(
    private val pickerState: DatePickerState,
    private val birthDateMsState: MutableState<Long?>,
    private val showDatePickState: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        // A null selection is stored as is, clearing any earlier date.
        birthDateMsState.value = pickerState.selectedDateMillis
        showDatePickState.value = false
    }
}
