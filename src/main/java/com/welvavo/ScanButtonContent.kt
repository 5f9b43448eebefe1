/*
 * Holds two button builders that share the same spacing and padding. The inline overload returns a
 * composable lambda that asks the view model to refresh the USB device list. The composable
 * overload toggles a BLE scan: while scanning it stops the scan, otherwise it passes the
 * permissions, both view models, the launcher and the context to checkAndScan. isScanning comes
 * from the caller, not from scanVm, so the label, icon and color follow whatever the caller passes
 * in.
 */
package com.welvavo

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.BluetoothSearching
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Spacer followed by a button that rescans the attached USB devices. */
internal inline fun ScanButtonContent(
    viewModel: DiveComputerViewModel
): @Composable () -> Unit {
    // The lambda only runs when the caller invokes it inside a composition, because it calls
    // composables.
    return {
        Spacer(Modifier.height(8.dp))
        // The label gets a minimum width of 44dp and is limited to one line, so the button keeps a
        // stable size.
        Button(
            onClick = { viewModel.refreshUsbDevices() },
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.secondary),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp)
        ) { Text("SCAN", fontSize = 12.sp, maxLines = 1, modifier = Modifier.widthIn(min = 44.dp)) }
    }
}

/**
 * Same name as the inline overload; Kotlin tells them apart only by the parameter list.
 */
@Composable
internal fun ScanButtonContent(
    scanVm: ScanViewModel,
    isScanning: Boolean,
    blePermissions: Array<String>,
    vm: DiveComputerViewModel,
    permLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>,
    context: Context,
) {
    Spacer(Modifier.height(8.dp))
    // The container color switches to surfaceVariant while scanning, which sets the Stop state
    // apart from the primary-colored Scan state.
    Button(
        onClick = {
            if (isScanning) scanVm.stopScan()
            else checkAndScan(blePermissions, vm, scanVm, permLauncher, context)
        },
        colors = ButtonDefaults.buttonColors(
            containerColor = if (isScanning) MaterialTheme.colorScheme.surfaceVariant
            else MaterialTheme.colorScheme.primary,
        ),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp),
    ) {
        // contentDescription is null because the Text beside it already labels the button.
        Icon(
            imageVector = if (isScanning) Icons.Default.BluetoothSearching else Icons.Default.Bluetooth,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text = if (isScanning) "Stop Scan" else "Scan",
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
