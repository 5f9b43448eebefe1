/*
 * Shows a small checkbox bound to selectionMode rather than to any item. Checking it enters
 * selection mode, and unchecking it leaves selection mode and clears the selected ids through
 * SelectionCheckboxToggle.
 */
package com.welvavo

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SelectionCheckbox(
    private val selectionMode: MutableState<Boolean>,
    private val selectedDiveIds: MutableState<Set<String>>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The toggle handler is remembered because it holds only the two state objects.
        Checkbox(
            checked = selectionMode.value,
            onCheckedChange = remember { SelectionCheckboxToggle(selectionMode, selectedDiveIds) },
            modifier = Modifier.size(22.dp)
        )
    }
}
