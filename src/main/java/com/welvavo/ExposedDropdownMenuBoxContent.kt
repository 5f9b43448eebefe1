/*
 * Draws the location input and its hint menu inside an ExposedDropdownMenuBox. Typing goes through
 * LocationTextChange, which receives the text, error and expanded states. The trailing icon and
 * the menu both read the shared locationMenuExpanded flag. Picking a hint copies it into
 * locationText and closes the menu.
 */
package com.welvavo

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/** Content of the location ExposedDropdownMenuBox: the location text field and its menu of hints. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.ExposedDropdownMenuBoxContent(
    locationHints: List<String>,
    locationText: MutableState<String>,
    validationError: MutableState<String?>,
    locationMenuExpanded: MutableState<Boolean>
) {
    OutlinedTextField(
        value = locationText.value,
        onValueChange = remember {
            // remember without keys builds this handler once for the life of the composable; it
            // holds the MutableState objects rather than their values, so it still reads and
            // writes the current text and flags.
            LocationTextChange(
                locationText = locationText,
                validationError = validationError,
                locationMenuExpanded = locationMenuExpanded
            )
        },
        modifier = Modifier.fillMaxWidth().menuAnchor(),
        singleLine = true,
        textStyle = MaterialTheme.typography.bodySmall,
        label = { Text("Location") },
        placeholder = { Text("City, region or country") },
        trailingIcon = {
            LocationMenuTrailingIcon(
                locationHints = locationHints,
                locationMenuExpanded = locationMenuExpanded
            )()
        }
    )
    // The menu only opens when there are hints to show.
    val open: Boolean =
        locationMenuExpanded.value && locationHints.isNotEmpty()
    // Remembered the same way, so the dismiss callback is not rebuilt on every recomposition.
    val onDismissRequest = remember {
        LocationMenuDismiss(locationMenuExpanded = locationMenuExpanded)
    }
    ExposedDropdownMenu(
        expanded = open,
        onDismissRequest = onDismissRequest
    ) {
        // Each hint becomes one item; with an empty list open is false, so no empty menu is shown.
        for (hint in locationHints) {
            DropdownMenuItem(
                text = { LocationHintText(hint = hint)() },
                onClick = {
                    locationText.value = hint
                    locationMenuExpanded.value = false
                }
            )
        }
    }
}
