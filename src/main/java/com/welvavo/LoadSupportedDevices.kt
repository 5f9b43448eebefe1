package com.welvavo

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Loads the serial and BLE supported device lists into their states. */
private inline fun LoadSupportedDevices(
    viewModel: DiveComputerViewModel,
    serialDevices: MutableState<List<SupportedDevice>>,
    bleModelDevices: MutableState<List<SupportedDevice>>
): suspend CoroutineScope.() -> Unit {
    return {
        // Each call replaces its state wholesale; the argument chooses which list is fetched.
        serialDevices.value = viewModel.getSupportedDevices(1)
        bleModelDevices.value = viewModel.getSupportedDevices(32)
    }
}
