/*
 * Runs an unfiltered, low-latency BLE scan and publishes its results as state flows: the device
 * list, a scanning flag and the last failure code. The callback keeps one entry per device id with
 * the latest RSSI. startScan and stopScan both check the scanning flag first, so a repeated call
 * does nothing. stopScan passes the same callback object that startScan registered, which is how
 * the platform scanner identifies the scan to stop.
 */
package com.welvavo

import android.annotation.SuppressLint
import android.app.Application
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** BLE scan for named devices; results are kept by address with their latest RSSI. */
@SuppressLint("MissingPermission")
class BleScanner(private val app: Application) {
    private val _devices = MutableStateFlow<List<BleDevice>>(emptyList())
    val devices: StateFlow<List<BleDevice>> = _devices
    private val _isScanning = MutableStateFlow(false)
    val isScanning: StateFlow<Boolean> = _isScanning
    private val _scanFailedCode = MutableStateFlow<Int?>(null)
    val scanFailedCode: StateFlow<Int?> = _scanFailedCode

    private val callback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // Results whose name is missing from both the device and the scan record are dropped.
            val name = result.device.name ?: result.scanRecord?.deviceName ?: return
            val device = BleDevice(result.device.address, name, result.rssi)
            // Any earlier entry with the same id is removed and the new one is appended, so a
            // device seen again moves to the end with its fresh RSSI.
            _devices.value = _devices.value.filter { it.id != device.id } + device
        }

        override fun onScanFailed(errorCode: Int) {
            _isScanning.value = false
            _scanFailedCode.value = errorCode
        }
    }

    fun startScan() {
        if (_isScanning.value) return
        val scanner = (app.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)
            ?.adapter?.bluetoothLeScanner ?: return
        // The list and the failure code are reset only once a scanner is available, so an earlier
        // result stays visible if Bluetooth is off.
        _devices.value = emptyList()
        _scanFailedCode.value = null
        try {
            scanner.startScan(null, ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), callback)
            _isScanning.value = true
        } catch (e: SecurityException) {
            // -1 stands for the permission failure here, and the scanning flag stays false.
            _scanFailedCode.value = -1
        }
    }

    fun stopScan() {
        if (!_isScanning.value) return
        // The flag is cleared before the stop call, so the state reads not scanning even if the
        // scanner is gone or the call throws.
        _isScanning.value = false
        try {
            (app.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)
                ?.adapter?.bluetoothLeScanner?.stopScan(callback)
        } catch (_: SecurityException) {}
    }
}
