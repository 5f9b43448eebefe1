/*
 * Holds the same gas and cylinder fields as GasMix, but without the n2, mod and ppO2 values.
 */
package com.welvavo

data class GasMixDto(
    val oxygen: Double = 0.21,
    val helium: Double = 0.0,
    val cylinderDescription: String? = null,
    val cylinderSize: Double? = null,
    val workPressure: Double? = null,
    val startPressure: Double? = null,
    val endPressure: Double? = null
)
