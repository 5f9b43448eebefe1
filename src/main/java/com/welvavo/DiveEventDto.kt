/*
 * Same shape as DiveEvent, but the type is free text and time has no default.
 */
package com.welvavo

data class DiveEventDto(
    val time: Int,
    val type: String,
    val value: Double? = null,
    val description: String = ""
)
