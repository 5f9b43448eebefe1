package com.welvavo

import android.hardware.usb.UsbDevice
import androidx.compose.runtime.MutableState

/** Sets [device] as the device shown in the USB picker. */
private inline fun SelectUsbDeviceAction(
    device: UsbDevice,
    usbPickerDevice: MutableState<UsbDevice?>
): () -> Unit {
    // Each call overwrites any device already shown in the picker.
    return { usbPickerDevice.value = device }
}
