/*
 * Holds one scanned BLE device's id, name and signal strength (RSSI).
 */
package com.welvavo

data class BleDevice(
    val id: String,
    val name: String,
    val rssi: Int
)
