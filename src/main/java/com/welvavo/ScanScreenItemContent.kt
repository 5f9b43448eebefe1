/*
 * Renders the two device sections of a scan list as lazy-list items: one overload shows attached
 * USB devices and the other shows Bluetooth scan results with the connection status. Both wrap
 * their content in SectionContainer under a SectionLabel whose trailing slot holds a scan button.
 * Clicking a USB card only stores it in usbPickerDevice. Clicking a BLE card goes through
 * onBleDeviceClick, which connects at once for a recognised brand name and otherwise stores the
 * device in blePickerDevice. Every card is disabled while the state is Connecting, so a second
 * connect cannot be started from this list.
 */
package com.welvavo

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.usb.UsbDevice
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.Cable
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat

/**
 * The USB section takes a plain ConnectionState snapshot, unlike the Bluetooth overload, which
 * takes State wrappers.
 */
@Composable
internal fun LazyItemScope.ScanScreenItemContent(
    vm: DiveComputerViewModel,
    usbDevices: List<UsbDevice>,
    usbPickerDevice: MutableState<UsbDevice?>,
    connState: ConnectionState,
) {
    SectionContainer {
        SectionLabel(
            icon = Icons.Default.Cable,
            title = "USB Cable",
            subtitle = "Select model on connect",
        ) { ScanButtonContent(vm)() }

        Spacer(Modifier.height(10.dp))

        if (usbDevices.isEmpty()) {
            // This hint is shown whenever the list is empty, since the USB section has no scanning
            // flag to check.
            EmptyHint("Plug in the dive computer USB interface cable via OTG adapter.")
        } else {
            // Selecting a card only records the device and starts no connection, unlike a BLE card
            // with a known brand.
            usbDevices.forEach { dev ->
                UsbDeviceCard(dev, onClick = { usbPickerDevice.value = dev }, enabled = connState !is ConnectionState.Connecting)
                Spacer(Modifier.height(8.dp))
            }
        }
    }
}

/**
 * Reading the State parameters' values inside the body makes this section recompose when scanning,
 * the connection state or the device list change.
 */
@Composable
fun LazyItemScope.ScanScreenItemContent(
    scanViewModel: ScanViewModel,
    isScanning: State<Boolean>,
    blePermissions: Array<String>,
    diveComputerViewModel: DiveComputerViewModel,
    permLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    context: Context,
    connState: State<ConnectionState>,
    bleDevices: State<List<BleDevice>>,
    blePickerDevice: MutableState<BleDevice?>,
) {
    SectionContainer {
        SectionLabel(
            icon = Icons.Filled.Bluetooth,
            title = "Bluetooth",
            subtitle = "Suunto, Shearwater, ScubaPro, …",
        ) {
            // Asks for the missing BLE permissions before scanning (checkAndScan).
            ScanButtonContent(scanViewModel, isScanning.value, blePermissions, diveComputerViewModel, permLauncher, context)
        }
        Spacer(Modifier.height(10.dp))
        // The state is read into a local once so the smart casts to Connecting and Error hold in
        // the branches below. Any other state shows nothing here.
        val state = connState.value
        if (state is ConnectionState.Connecting) {
            Row(
                modifier = Modifier.padding(horizontal = 0.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                Spacer(Modifier.width(8.dp))
                Text("Connecting…", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        } else if (state is ConnectionState.Error) {
            Text(
                "Error: ${state.message}",
                color = MaterialTheme.colorScheme.error,
                style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
            )
        }
        Spacer(Modifier.height(6.dp))
        // The hint needs both an empty list and no scan running. During a scan that has found
        // nothing yet, the section shows neither a hint nor cards.
        if (bleDevices.value.isEmpty() && !isScanning.value) {
            EmptyHint("Tap Scan to discover nearby dive computers.")
        } else {
            // Each card's click is routed to onBleDeviceClick, which chooses between connecting
            // directly and opening the model picker.
            bleDevices.value.forEach { device ->
                BleDeviceCard(
                    device = device,
                    onClick = { onBleDeviceClick(device, diveComputerViewModel, blePickerDevice) },
                    enabled = connState.value !is ConnectionState.Connecting,
                )
                Spacer(Modifier.height(8.dp))
            }
        }
    }
}
