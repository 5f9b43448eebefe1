/*
 * Typed dive event at an integer time with an optional numeric reading.
 */
package com.welvavo

data class DiveEvent(
    val time: Int = 0,
    val type: DiveEventType = DiveEventType.ASCENT_RATE,
    val value: Double? = null,
    val description: String = ""
)
