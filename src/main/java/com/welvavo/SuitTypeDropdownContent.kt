/*
 * Shows a single-line selection field whose text is read from suitType, and a menu whose
 * visibility is read from suitTypeExpanded. The caller owns both states. Nothing here sets the
 * flag to true, so opening the menu is left to the enclosing box's handler. Picking an option
 * writes it into suitType and then closes the menu.
 */
package com.welvavo

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

/**
 * Content of the suit-type exposed dropdown box: a read-only anchor field and the menu
 * listing [suitTypeOptions]. Runs with [ExposedDropdownMenuBoxScope] as receiver so that
 * `menuAnchor()` and `ExposedDropdownMenu` are available.
 */
@Composable
internal fun ExposedDropdownMenuBoxScope.SuitTypeDropdownContent(
    suitType: MutableState<String>,
    suitTypeExpanded: MutableState<Boolean>,
    suitTypeOptions: List<String>
) {
    // The empty onValueChange and readOnly mean the text changes only through a menu pick.
    // menuAnchor marks this field as the element the menu is positioned against.
    OutlinedTextField(
        value = suitType.value,
        onValueChange = {},
        readOnly = true,
        singleLine = true,
        textStyle = MaterialTheme.typography.bodySmall,
        modifier = Modifier
            .fillMaxWidth()
            .menuAnchor(),
        label = { Text("Suit Type", style = MaterialTheme.typography.bodySmall) },
        trailingIcon = {
            ExposedDropdownMenuDefaults.TrailingIcon(
                expanded = suitTypeExpanded.value
            )
        }
    )
    // Dismissing by tapping outside or pressing back only clears the flag, so the current
    // selection stays as it was.
    ExposedDropdownMenu(
        expanded = suitTypeExpanded.value,
        onDismissRequest = { suitTypeExpanded.value = false }
    ) {
        // An empty options list gives an empty menu. Duplicate entries each get their own item,
        // and picking either one sets the same value.
        suitTypeOptions.forEach { type ->
            DropdownMenuItem(
                text = { Text(type, style = MaterialTheme.typography.bodySmall) },
                onClick = {
                    suitType.value = type
                    suitTypeExpanded.value = false
                }
            )
        }
    }
}
