/*
 * Composable search row for the full-screen map. It is built as a class whose constructor captures
 * the view model, the callbacks and caller-owned state, and whose invoke draws the UI. The text
 * field shows MapState.searchQuery and sends every edit to viewModel.onSearchQueryChanged, so the
 * displayed text changes only when the map state does. Focus changes are copied into
 * searchFocused, the list button sets showTripPicker to true, and the location button calls
 * onCenterOnGps directly. The bar never resets showTripPicker, and searchFocused changes only with
 * focus.
 */
package com.welvavo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp

internal class MapFullScreenSearchBar(
    private val viewModel: DashboardViewModel,
    private val onCenterOnGps: () -> Unit,
    private val state: State<MapState>,
    private val searchFocused: MutableState<Boolean>,
    private val showTripPicker: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Reading state.value during composition subscribes this composable to MapState, so a
        // change to the query or the loading flag recomposes the row.
        val mapState: MapState = state.value
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val query: String = mapState.searchQuery
            // Weight 1 gives the field all the width left after the two 40dp buttons and the 4dp
            // gaps between the children.
            OutlinedTextField(
                value = query,
                onValueChange = viewModel::onSearchQueryChanged,
                modifier = Modifier.weight(1.0f).onFocusChanged { focusState -> searchFocused.value = focusState.isFocused },
                textStyle = MaterialTheme.typography.bodyMedium,
                placeholder = { Text("Search") },
                leadingIcon = {
                    // Spinner while a search is running, otherwise the search icon
                    if (state.value.searchLoading) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                    } else {
                        Icon(imageVector = Icons.Filled.Search, contentDescription = null, modifier = Modifier.size(18.dp))
                    }
                },
                trailingIcon = if (query.isNotEmpty()) ({
                    IconButton(onClick = { viewModel.onSearchQueryChanged("") }) {
                        Icon(imageVector = Icons.Filled.Clear, contentDescription = null)
                    }
                }) else null,
                singleLine = true,
            )
            IconButton(
                onClick = onCenterOnGps,
                modifier = Modifier.size(40.dp),
            ) {
                Icon(imageVector = Icons.Filled.LocationOn, contentDescription = null)
            }
            IconButton(
                onClick = { showTripPicker.value = true },
                modifier = Modifier.size(40.dp),
            ) {
                Icon(imageVector = Icons.Filled.List, contentDescription = null)
            }
        }
    }
}
