/*
 * Draws a read-only text field that shows the chosen cylinder type and opens a dropdown of two
 * fixed choices, inside an exposed dropdown menu box scope. Two passed-in states drive it: the
 * selected type string and the expanded flag. The trailing icon reflects the flag, and picking an
 * item or dismissing the menu sets it to false.
 */
package com.welvavo

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

@OptIn(ExperimentalMaterial3Api::class)
internal class CylinderTypeMenuBox(
    private val cylinderTypeState: MutableState<String>,
    private val typeExpandedState: MutableState<Boolean>,
) {
    @Composable
    operator fun ExposedDropdownMenuBoxScope.invoke() {
        // onValueChange does nothing and readOnly is set, so the value changes only through a menu
        // item. menuAnchor positions the menu against this field.
        OutlinedTextField(
            value = cylinderTypeState.value,
            onValueChange = {},
            modifier = Modifier.fillMaxWidth().menuAnchor(),
            readOnly = true,
            textStyle = MaterialTheme.typography.bodySmall,
            label = { Text("Cylinder Type", style = MaterialTheme.typography.bodySmall) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(typeExpandedState.value) },
        )
        ExposedDropdownMenu(
            expanded = typeExpandedState.value,
            onDismissRequest = { typeExpandedState.value = false },
        ) {
            listOf("Aluminum", "Steel").forEach { type ->
                DropdownMenuItem(
                    text = { Text(type, style = MaterialTheme.typography.bodySmall) },
                    onClick = { cylinderTypeState.value = type; typeExpandedState.value = false },
                )
            }
        }
    }
}
