package com.welvavo

/**
 * JNI bridge to the native "divesync" library.
 * Transport I/O (BLE and USB serial) is handed to the native side as transport objects.
 */
class DiveComputerBridge {

    companion object {
        init {
            // Runs when the class is first initialized, so the library is loaded before any
            // external call.
            System.loadLibrary("divesync")
        }
    }

    external fun nativeGetSupportedDevices(transportMask: Int): String
    /**
     * The transport object is handed to the native side, which performs the BLE I/O through it.
     */
    external fun nativeConnect(deviceAddress: String, deviceName: String, transport: BleTransport): Int
    external fun nativeConnectUsb(deviceName: String, transport: UsbSerialTransport): Int
    external fun nativeDisconnect(): Int
    external fun nativeEnumerateHeaders(callback: EnumerateCallback, fingerprint: String?): Int
    external fun nativeDownloadDives(callback: ProgressCallback, fingerprint: String?): String
    external fun nativeDownloadSelected(fingerprintsJson: String, callback: ProgressCallback): String
}
