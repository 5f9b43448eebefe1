/*
 * Holds one captured set of a diver's biometric values; every property has a default, so any
 * constructor argument may be omitted.
 */
package com.welvavo

/**
 * bmi and ageAtDiveYears are stored as passed; nothing here derives them from heightCm, weightKg
 * or birthDate.
 */
data class DiveBiometricsSnapshotDto(
    val capturedAt: String = "",
    val source: String? = null,
    val tripIdAtCapture: String? = null,
    val birthDate: Long? = null,
    val ageAtDiveYears: Int? = null,
    val heightCm: Double? = null,
    val weightKg: Double? = null,
    val bmi: Double? = null,
    val biologicalSex: String? = null,
    val fitnessLevel: String? = null,
    val smokingStatus: String? = null,
    val pfoStatus: String? = null,
    val dcsHistory: String? = null,
    val defaultGfLow: Int? = null,
    val defaultGfHigh: Int? = null,
)
