/*
 * Lets the user choose another model in a dialog. The choice starts from the view model's current
 * selection and stays in local state until Save passes it to the save handler. The model list is
 * fetched when the dialog enters composition, and the picker renders whatever fetch state the view
 * model reports.
 */
package com.welvavo

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/** Picks another model with the stored key; the list is fetched when the dialog opens. */
@Composable
internal fun ChangeModelDialog(viewModel: AiViewModel, showChangeModelDialog: MutableState<Boolean>) {
    // Remembered without a key, so the user's pick survives recomposition, and later changes in
    // the view model do not overwrite it.
    val selectedModel = remember { mutableStateOf(viewModel.selectedModel.value) }
    val fetchState = viewModel.modelsFetchState.collectAsState()
    // The Unit key runs the fetch once each time the dialog appears.
    LaunchedEffect(Unit) { FetchModelsAction(viewModel)() }
    AlertDialog(
        onDismissRequest = DismissChangeModelDialog(showChangeModelDialog),
        title = { Text("Change model") },
        text = { ModelPicker(fetchState.value, selectedModel) },
        confirmButton = {
            TextButton(
                onClick = { SaveModelHandler(viewModel, showChangeModelDialog)(selectedModel.value) },
                enabled = selectedModel.value.isNotBlank(),
            ) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = DismissChangeModelDialog(showChangeModelDialog)) { Text("Cancel") } },
    )
}
