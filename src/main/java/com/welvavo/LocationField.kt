/*
 * Renders the location search field with its dropdown of suggestions. The field's text and whether
 * the menu is open are read from AddDiveSiteUiState. Typing and dismissal go back to the view
 * model, which updates that state.
 */
package com.welvavo

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.LocationField(
    state: AddDiveSiteUiState,
    viewModel: AddDiveSiteViewModel,
) {
    val queryTextStyle = MaterialTheme.typography.bodySmall

    // menuAnchor ties the dropdown's position and width to this field, so this code has to run
    // inside the ExposedDropdownMenuBox scope.
    OutlinedTextField(
        modifier = Modifier.fillMaxWidth().menuAnchor(),
        value = state.locationQuery,
        onValueChange = locationQueryChanged(viewModel),
        singleLine = true,
        textStyle = queryTextStyle,
        label = { Text("Location") },
        placeholder = { Text("Place, city, or region") },
        trailingIcon = { LocationTrailingIcon(state) },
    )

    // Tapping outside the menu or pressing back closes it by setting its expanded flag to false.
    ExposedDropdownMenu(
        expanded = state.locationMenuExpanded,
        onDismissRequest = closeLocationMenu(viewModel),
    ) {
        LocationMenuItems(state, viewModel)
    }
}
