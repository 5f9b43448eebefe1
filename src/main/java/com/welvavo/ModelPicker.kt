package com.welvavo

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/** Text of one model in the model menu: display name over the API name. */
@Composable
internal fun modelItemContent(model: GeminiModel) {
    Column {
        Text(model.displayName)
        Text(model.name, style = MaterialTheme.typography.bodySmall)
    }
}

/** Picking a model stores its API name ("models/<id>") and closes the menu. */
internal fun modelSelectAction(
    model: GeminiModel,
    selectedModel: MutableState<String>,
    dropdownOpen: MutableState<Boolean>,
): () -> Unit = {
    selectedModel.value = model.name
    dropdownOpen.value = false
}

/** Button showing the chosen model; opens the list of fetched models. */
@Composable
internal fun ModelPicker(fetchState: ModelsFetchState, selectedModel: MutableState<String>) {
    val dropdownOpen = remember { mutableStateOf(false) }
    when (fetchState) {
        ModelsFetchState.Idle -> {}
        ModelsFetchState.Loading -> Text("Loading models…")
        is ModelsFetchState.Error -> Text(fetchState.message, color = MaterialTheme.colorScheme.error)
        is ModelsFetchState.Success -> Box {
            val chosen = fetchState.models.firstOrNull { it.name == selectedModel.value }
            OutlinedButton(onClick = { dropdownOpen.value = true }, modifier = Modifier.fillMaxWidth()) {
                Text(chosen?.displayName ?: selectedModel.value.ifBlank { "Choose a model (${fetchState.models.size})" })
            }
            DropdownMenu(expanded = dropdownOpen.value, onDismissRequest = { dropdownOpen.value = false }) {
                ModelDropdownItems(fetchState.models, selectedModel, dropdownOpen)(this)
            }
        }
    }
}
