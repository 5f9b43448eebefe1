/*
 * Each transport is one distinct bit, so values combine by OR.
 */
package com.welvavo

object DcTransport {
    const val SERIAL = 1
    const val USB = 2
    const val USBHID = 4
    const val IRDA = 8
    const val BLUETOOTH = 16
    const val BLE = 32
}
