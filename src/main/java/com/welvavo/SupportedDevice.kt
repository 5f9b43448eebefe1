package com.welvavo

/** A dive computer model the native library can talk to, as listed by nativeGetSupportedDevices. */
data class SupportedDevice(
    val brand: String,
    val model: String,
    val transports: String,
) {
    val fullName: String get() = "$brand $model"
}
