package com.welvavo

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Spacer followed by a button that rescans the attached USB devices. */
private inline fun ScanButtonContent(
    viewModel: DiveComputerViewModel
): @Composable () -> Unit {
    // The returned lambda is composable and must be invoked from composition.
    return {
        Spacer(Modifier.height(8.dp))
        // A single line with a 44dp minimum width keeps the short label from shrinking or
        // wrapping.
        Button(
            onClick = { viewModel.refreshUsbDevices() },
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.secondary),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp)
        ) { Text("SCAN", fontSize = 12.sp, maxLines = 1, modifier = Modifier.widthIn(min = 44.dp)) }
    }
}
