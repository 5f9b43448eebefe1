/*
 * Creates a receiver for the result of a USB permission request. When permission is granted, it
 * connects the device in the intent using the pending model, then clears both pending values.
 */
package com.welvavo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import androidx.compose.runtime.MutableState

/** Broadcast receiver for the system USB-permission dialog result. */
internal inline fun UsbPermissionReceiver(
    viewModel: DiveComputerViewModel,
    pendingUsbModel: MutableState<String?>,
    pendingUsbDevice: MutableState<UsbDevice?>
): BroadcastReceiver =
    object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            if (intent.action != "com.welvavo.USB_PERMISSION") return
            // API 33 and later use the typed extra lookup, and older versions use the deprecated
            // untyped form.
            val device = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                intent.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice::class.java)
            else @Suppress("DEPRECATION") intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
            // An intent with no device returns early and leaves the pending state in place.
            device ?: return
            val granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
            if (granted) {
                // Permission granted with no pending model returns before the clearing below runs.
                val model = pendingUsbModel.value ?: return
                viewModel.connectUsb(device, model)
            }
            // Clearing also happens when permission is denied.
            pendingUsbDevice.value = null
            pendingUsbModel.value = null
        }
    }
