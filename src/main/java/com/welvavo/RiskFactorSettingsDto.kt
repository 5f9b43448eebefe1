package com.welvavo

/**
 * Sync DTO for risk factor settings.
 */
data class RiskFactorSettingsDto(
    val id: String? = null,
    val createdAt: String = "",
    val updatedAt: String,
    val deletedAt: String? = null,
    val syncVersion: Long,
    val isDeleted: Boolean = false,
    val age40: Double = 0.01,
    val age50: Double = 0.03,
    val bmi28: Double = 0.02,
    val bmi30: Double = 0.04,
    val sexFemale: Double = 0.05,
    val fitnessSedentary: Double = 0.05,
    val fitnessAthlete: Double = -0.03,
    val workloadModerate: Double = 0.05,
    val workloadHeavy: Double = 0.15,
    val thermalChilled: Double = 0.05,
    val thermalCold: Double = 0.08,
    val smokingYes: Double = 0.07,
    val pfoNotSure: Double = 0.05,
    val pfoYes: Double = 0.12,
    val dcsHistoryYes: Double = 0.10,
    val hydrationBehindMild: Double = 0.03,
    val hydrationBehindModerate: Double = 0.06,
    val hydrationBehindSevere: Double = 0.10,
    val alcoholLow: Double = 0.04,
    val alcoholHigh: Double = 0.08
)
