package com.welvavo

import android.util.Log
import kotlinx.coroutines.delay

/**
 * Watchdog for the quick delta check: waits 30 seconds, then forces the BLE
 * transport to disconnect.
 */
internal class DiveComputerViewModelWatchdog(private val model: DiveComputerViewModel) {
    suspend fun run() {
        // Cancelling this coroutine during the delay skips the disconnect.
        delay(30_000L)
        Log.w("DiveComputerVM", "quickDeltaCheck: watchdog timeout — forcing BLE disconnect")
        try {
            // Disconnect errors are swallowed; a null transport skips the call.
            model.bleTransport?.disconnect()
        } catch (_: Exception) {}
    }
}
