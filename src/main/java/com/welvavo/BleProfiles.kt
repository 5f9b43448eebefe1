package com.welvavo

import java.util.UUID

/**
 * GATT serial profiles of the BLE dive computers, picked by advertised device name, and the brand
 * label shown on scan results.
 */
object BleProfiles {
    val SUUNTO = BleProfile(
        serviceUuid = UUID.fromString("98ae7120-e62e-11e3-badd-0002a5d5c51b"),
        txCharUuid = UUID.fromString("c6339440-e62e-11e3-a5b3-0002a5d5c51b"),
        rxCharUuid = UUID.fromString("d0fd6b80-e62e-11e3-a2e9-0002a5d5c51b"),
        brand = "Suunto",
    )

    val SHEARWATER = BleProfile(
        serviceUuid = UUID.fromString("fe25c237-0ece-443c-b0aa-e02033e7029d"),
        txCharUuid = UUID.fromString("27b7570b-359e-45a3-91bb-cf7e70049bd2"),
        rxCharUuid = UUID.fromString("27b7570b-359e-45a3-91bb-cf7e70049bd2"),
        brand = "Shearwater",
    )

    private val shearwaterNames = listOf("shearwater", "perdix", "petrel", "teric", "peregrine", "tern", "nerd", "predator")
    private val suuntoNames = listOf("suunto", "eon", "d5")
    private val garminNames = listOf("descent", "garmin")
    private val scubaproNames = listOf("scubapro", "g2", "g3", "aladin", "luna")

    /** Profile for an advertised name; unknown names use the Suunto profile. */
    fun forDeviceName(name: String): BleProfile =
        if (brandLabel(name) == "Shearwater") SHEARWATER else SUUNTO

    /** Brand recognised from the advertised name, or null. */
    fun brandLabel(name: String): String? {
        val n = name.lowercase()
        return when {
            suuntoNames.any { n.startsWith(it) } -> "Suunto"
            shearwaterNames.any { n.startsWith(it) } -> "Shearwater"
            garminNames.any { n.startsWith(it) } -> "Garmin"
            scubaproNames.any { n.startsWith(it) } -> "ScubaPro"
            else -> null
        }
    }
}
