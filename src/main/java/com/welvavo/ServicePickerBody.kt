/*
 * Shows a DatePicker bound to the given state as a column-scoped dialog body; the scope is unused
 * and the selection stays in that state.
 */
package com.welvavo

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.Composable

internal class ServicePickerBody(
    private val pickerState: DatePickerState
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        DatePicker(pickerState)
    }
}
