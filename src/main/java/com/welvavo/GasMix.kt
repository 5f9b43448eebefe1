/*
 * Describes a gas mix and its cylinder, with oxygen defaulting to 0.21, helium to 0.0 and every
 * other field to null.
 */
package com.welvavo

data class GasMix(
    val oxygen: Double = 0.21,
    val helium: Double = 0.0,
    val cylinderDescription: String? = null,
    val cylinderSize: Double? = null,
    val workPressure: Double? = null,
    val startPressure: Double? = null,
    val endPressure: Double? = null,
    val n2: Double? = null,
    val mod: Double? = null,
    val ppO2: Double? = null
)
