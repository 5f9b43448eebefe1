/*
 * Fixed set of six kinds that a DiveEvent can carry.
 */
package com.welvavo

enum class DiveEventType {
    ASCENT_RATE,
    SAFETY_STOP,
    CEILING_BREACH,
    DECO_STOP,
    DEEP_STOP,
    AIR_TIME
}
