/*
 * Carries optional biometric and health attributes as an immutable value; any unknown attribute
 * stays null, and source defaults to PROFILE.
 */
package com.welvavo.ai

import com.welvavo.BiologicalSex
import com.welvavo.DcsHistory
import com.welvavo.FitnessLevel
import com.welvavo.PfoStatus
import com.welvavo.SmokingStatus

/**
 * bmi is stored as given and is neither computed from nor checked against heightCm and weightKg.
 */
data class ResolvedBiometrics(
    val ageYears: Int? = null,
    val heightCm: Double? = null,
    val weightKg: Double? = null,
    val bmi: Double? = null,
    val biologicalSex: BiologicalSex? = null,
    val fitnessLevel: FitnessLevel? = null,
    val smokingStatus: SmokingStatus? = null,
    val pfoStatus: PfoStatus? = null,
    val dcsHistory: DcsHistory? = null,
    val source: String = "PROFILE"
)
