/*
 * Connects to a Bluetooth LE dive computer in two stages: first a BLE transport opened with the
 * profile matched to the device name, then a native library session bound to that transport under
 * nativeLock. Only when both steps return zero is the transport kept in bleTransport, the device
 * saved as a remembered computer and the state set to Connected. Every failure, whether returned
 * as a code or thrown, ends in ConnectionState.Error.
 */
package com.welvavo

import kotlinx.coroutines.sync.withLock

internal suspend fun DiveComputerViewModel.connectDevice(deviceName: String, deviceAddress: String) {
    try {
        val profile = BleProfiles.forDeviceName(deviceName)
        val transport = BleTransport(getApplication(), profile)
        val rc = transport.connect(deviceAddress)
        if (rc != 0) {
            importLogger.connectDone(rc, null)
            _connectionState.value = ConnectionState.Error("BLE connection failed (code $rc)")
            return
        }

        val result = try {
            nativeLock.withLock {
                bridge.nativeConnect(deviceAddress, deviceName, transport)
            }
        } catch (e: Exception) {
            // bleTransport is not assigned yet, so the open transport is closed before the error is reported.
            transport.disconnect()
            throw e
        }
        // The transport is closed here as well because it is open but will never be stored in
        // bleTransport.
        if (result != 0) {
            importLogger.connectDone(0, result)
            transport.disconnect()
            _connectionState.value = ConnectionState.Error("libdivecomputer init failed (rc=$result)")
            return
        }

        importLogger.connectDone(0, 0)
        bleTransport = transport

        dcStorage.save(RememberedDiveComputer(
            key = DiveComputerStorage.bleKey(deviceAddress),
            transport = "BLE",
            displayName = deviceName,
            modelName = deviceName,
            lastConnectedAt = nowUtcIso(),
        ))
        _rememberedComputers.value = dcStorage.loadAll()
        _connectionState.value = ConnectionState.Connected
    } catch (e: Exception) {
        _connectionState.value = ConnectionState.Error(e.message ?: "Unknown error")
    }
}
