package com.welvavo

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Picks the dive computer model to connect with from [options]. */
@Composable
fun DevicePickerDialog(
    options: List<SupportedDevice>,
    onSelect: (SupportedDevice) -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text("Select your dive computer") },
        text = {
            LazyColumn(Modifier.heightIn(max = 400.dp)) {
                items(options) { option ->
                    Text(
                        option.fullName,
                        Modifier.fillMaxWidth().clickable { onSelect(option) }.padding(vertical = 12.dp),
                    )
                }
            }
        },
    )
}
