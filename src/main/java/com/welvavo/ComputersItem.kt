/*
 * Builds a lazy-list section that draws one card per remembered dive computer and wires each card
 * to connect or to ask for deletion. The State values are read inside the item block, so the
 * section redraws when the remembered list, the attached USB devices or the connection state
 * changes. A USB entry connects through its matching plugged-in device. Any other entry connects
 * through the view model with the key's "ble_" prefix removed. Delete only sets
 * deleteConfirmTarget, so whoever observes that state must handle the confirmation.
 */
package com.welvavo

import android.content.Context
import android.hardware.usb.UsbDevice
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Devices
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** LazyListScope section listing previously connected (remembered) dive computers. */
internal inline fun ComputersItem(
    rememberedComputers: State<List<RememberedDiveComputer>>,
    usbDevices: State<List<UsbDevice>>,
    connState: State<ConnectionState>,
    viewModel: DiveComputerViewModel,
    context: Context,
    pendingUsbDevice: MutableState<UsbDevice?>,
    pendingUsbModel: MutableState<String?>,
    deleteConfirmTarget: MutableState<RememberedDiveComputer?>
): LazyListScope.() -> Unit {
    return {
        item {
            SectionContainer {
                SectionLabel(Icons.Filled.Devices, "My Computers", "Saved computers")
                Spacer(Modifier.height(10.dp))
                rememberedComputers.value.forEach { remembered ->
                    // USB: online only when the device is physically plugged in at this moment.
                    // BLE: always shown as online.
                    val isOnline = if (remembered.transport == "USB") {
                        // If the key does not parse, the pair of nulls leaves vid null, so the
                        // entry counts as offline and no device lookup runs.
                        val (vid, pid) = parseUsbVidPid(remembered.key) ?: (null to null)
                        vid != null && usbDevices.value.any { it.vendorId == vid && it.productId == pid }
                    } else true
                    // Any Connecting state disables every card at once, so no second connection
                    // can start while one is in progress.
                    val isDisabled = connState.value is ConnectionState.Connecting
                    val handleConnect: () -> Unit = {
                        if (remembered.transport == "USB") {
                            // The key is parsed again and usbDevices is read when the click
                            // happens rather than at composition, so the device list used is
                            // current.
                            val (vid2, pid2) = parseUsbVidPid(remembered.key)
                                ?: (null to null)
                            if (vid2 != null) {
                                val device = usbDevices.value.firstOrNull { it.vendorId == vid2 && it.productId == pid2 }
                                // If the device was unplugged after composition, the click does
                                // nothing.
                                if (device != null) {
                                    connectUsbDeviceWithModel(context, viewModel, pendingUsbDevice, pendingUsbModel, device, remembered.modelName)
                                }
                            }
                        } else {
                            // removePrefix leaves a key without "ble_" unchanged, for example
                            // "ble_X" becomes "X" and "X" stays "X".
                            val addr = remembered.key.removePrefix("ble_")
                            viewModel.connect(addr, remembered.modelName)
                        }
                    }
                    // Keyed on the entry, so the same delete lambda is kept across redraws;
                    // handleConnect is not remembered and is rebuilt on each redraw.
                    val handleDelete = remember(remembered) {
                        { deleteConfirmTarget.value = remembered }
                    }
                    RememberedComputerCard(
                        computer = remembered,
                        available = isOnline,
                        enabled = !isDisabled,
                        onClick = handleConnect,
                        onDelete = handleDelete
                    )
                    Spacer(Modifier.height(8.dp))
                }
            }
        }
    }
}
