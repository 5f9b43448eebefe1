package com.welvavo

import androidx.compose.runtime.MutableState

/**
 * Click handler for a scanned BLE device: connects directly when the brand is known,
 * otherwise opens the model picker.
 */
internal fun onBleDeviceClick(
    device: BleDevice,
    vm: DiveComputerViewModel,
    blePickerDevice: MutableState<BleDevice?>,
) {
    // If brand is already known, connect directly
    if (BleProfiles.brandLabel(device.name) != null) {
        // Here blePickerDevice is left unchanged, so the picker stays closed for devices with a
        // known brand.
        vm.connect(device.id, device.name)
    } else {
        // Show model picker for unrecognized devices
        blePickerDevice.value = device
    }
}
