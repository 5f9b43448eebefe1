/*
 * Groups a brand's BLE service UUID with its transmit and receive characteristic UUIDs.
 */
package com.welvavo

import java.util.UUID

data class BleProfile(
    val serviceUuid: UUID,
    val txCharUuid: UUID,
    val rxCharUuid: UUID,
    val brand: String
)
