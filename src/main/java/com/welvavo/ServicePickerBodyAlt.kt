/*
 * Shows a DatePicker tied to the passed state inside a column-scoped slot; the scope goes unused
 * and the selection can be read from that state.
 */
package com.welvavo

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.Composable

internal class ServicePickerBodyAlt(
    private val pickerState: DatePickerState
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        DatePicker(pickerState)
    }
}
