/*
 * Renders the size picker inside an exposed dropdown box: a read-only field shows size.value and
 * anchors a menu that is open while sizeExpanded.value is true. The menu items share both states,
 * so a click writes the chosen option and closes the menu, and the field and menu follow on
 * recomposition.
 */
package com.welvavo

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

internal class SizeDropdownBox(
    private val size: MutableState<String>,
    private val sizeExpanded: MutableState<Boolean>,
    private val sizeOptions: List<String>
) : @Composable (ExposedDropdownMenuBoxScope) -> Unit {

    @Composable
    override fun invoke(scope: ExposedDropdownMenuBoxScope) {
        with(scope) {
            val s = size.value
            // menuAnchor positions the menu against this field; readOnly means only a menu click
            // can change the shown size.
            OutlinedTextField(
                value = s,
                onValueChange = SizeInputIgnored,
                modifier = Modifier
                    .fillMaxWidth()
                    .menuAnchor(),
                readOnly = true,
                textStyle = MaterialTheme.typography.bodySmall,
                label = sizeLabel,
                trailingIcon = { SizeTrailingIcon(sizeExpanded)() },
                singleLine = true,
            )
            ExposedDropdownMenu(
                expanded = sizeExpanded.value,
                onDismissRequest = remember { SizeDismissRequest(sizeExpanded) },
                content = { SizeMenuItems(sizeOptions, size, sizeExpanded)(this) }
            )
        }
    }
}
