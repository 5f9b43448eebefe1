package com.welvavo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

/**
 * Gemini API key entry (shown while the status is NoApiKey, or from the menu): the key loads the
 * model list, and key and chosen model are saved together.
 */
@Composable
internal fun ApiKeyEditor(viewModel: AiViewModel, onClose: (() -> Unit)?) {
    val key = remember { mutableStateOf(viewModel.apiKey) }
    val selectedModel = remember { mutableStateOf(viewModel.selectedModel.value) }
    val fetchState = viewModel.modelsFetchState.collectAsState()
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Gemini API key", style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(
            value = key.value,
            onValueChange = { key.value = it },
            label = { Text("API key") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedButton(onClick = { FetchModelsHandler(viewModel)(key.value) }, enabled = key.value.isNotBlank()) {
            Text("Load models")
        }
        ModelPicker(fetchState.value, selectedModel)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(
                onClick = {
                    SaveApiKeyHandler(viewModel)(key.value, selectedModel.value)
                    onClose?.invoke()
                },
                enabled = key.value.isNotBlank() && selectedModel.value.isNotBlank(),
            ) { Text("Save") }
            if (viewModel.apiKey.isNotBlank()) {
                TextButton(onClick = { viewModel.clearApiKey(); key.value = ""; selectedModel.value = "" }) { Text("Remove key") }
            }
            if (onClose != null) TextButton(onClick = onClose) { Text("Cancel") }
        }
    }
}
