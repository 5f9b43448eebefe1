/*
 * Wraps a BLE scanner for the UI by re-exposing its devices, scanning flag and failure code. Each
 * startScan arms a 30-second coroutine that stops the scan, and clearing the view model also stops
 * it.
 */
package com.welvavo

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val SCAN_TIMEOUT_MS = 30_000L

class ScanViewModel(application: Application) : AndroidViewModel(application) {
    val scanner = BleScanner(application)
    val devices = scanner.devices
    val isScanning = scanner.isScanning
    val scanFailedCode = scanner.scanFailedCode
    private var timeoutJob: Job? = null

    fun startScan() {
        scanner.startScan()
        // Auto-stop after SCAN_TIMEOUT_MS
        timeoutJob?.cancel()
        // The earlier timer has just been cancelled, so a restarted scan gets its own full window.
        // viewModelScope cancels this job when the model is cleared.
        timeoutJob = viewModelScope.launch {
            delay(SCAN_TIMEOUT_MS)
            scanner.stopScan()
        }
    }

    fun stopScan() {
        scanner.stopScan()
    }

    override fun onCleared() {
        super.onCleared()
        scanner.stopScan()
    }
}
