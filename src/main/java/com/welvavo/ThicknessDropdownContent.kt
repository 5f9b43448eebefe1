/*
 * Pairs a read-only text field showing suitThickness with a menu driven by thicknessExpanded. Both
 * are caller-owned state objects, and this code writes to them. The menu is only ever closed here,
 * never opened. Choosing an entry stores it in suitThickness and hides the menu in the same click
 * handler.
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
 * Content of the suit-thickness exposed dropdown box: a read-only anchor field and the menu
 * listing [thicknessOptions]. Runs with [ExposedDropdownMenuBoxScope] as receiver so that
 * `menuAnchor()` and `ExposedDropdownMenu` are available.
 */
@Composable
internal fun ExposedDropdownMenuBoxScope.ThicknessDropdownContent(
    suitThickness: MutableState<String>,
    thicknessExpanded: MutableState<Boolean>,
    thicknessOptions: List<String>
) {
    // Typing is discarded by the no-op onValueChange together with readOnly. Only menu selections
    // change the displayed thickness. The menuAnchor modifier positions the menu beneath this
    // field.
    OutlinedTextField(
        value = suitThickness.value,
        onValueChange = {},
        readOnly = true,
        singleLine = true,
        textStyle = MaterialTheme.typography.bodySmall,
        modifier = Modifier
            .fillMaxWidth()
            .menuAnchor(),
        label = { Text("Suit Thickness", style = MaterialTheme.typography.bodySmall) },
        trailingIcon = {
            ExposedDropdownMenuDefaults.TrailingIcon(
                expanded = thicknessExpanded.value
            )
        }
    )
    // onDismissRequest resets only the expanded flag, so closing without choosing keeps the
    // previous thickness.
    ExposedDropdownMenu(
        expanded = thicknessExpanded.value,
        onDismissRequest = { thicknessExpanded.value = false }
    ) {
        // Each option string becomes one item. With no options the menu opens empty, and repeated
        // strings appear as separate identical items.
        thicknessOptions.forEach { thickness ->
            DropdownMenuItem(
                text = { Text(thickness, style = MaterialTheme.typography.bodySmall) },
                onClick = {
                    suitThickness.value = thickness
                    thicknessExpanded.value = false
                }
            )
        }
    }
}
