package com.welvavo

import android.hardware.usb.UsbDevice
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Lists attached USB devices under a header whose trailing action is the model selector. Tapping a
 * card only records it in usbPickerDevice.
 */
@Composable
private fun LazyItemScope.ScanScreenItemContent(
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
        ) { Select(vm) }

        Spacer(Modifier.height(10.dp))

        if (usbDevices.isEmpty()) {
            EmptyHint("Plug in the dive computer USB interface cable via OTG adapter.")
        } else {
            // Cards are disabled while a connection is in progress, so no new device can be picked
            // mid-connect.
            usbDevices.forEach { dev ->
                UsbDeviceCard(dev, onClick = { usbPickerDevice.value = dev }, enabled = connState !is ConnectionState.Connecting)
                Spacer(Modifier.height(8.dp))
            }
        }
    }
}
