/*
 * Holds a diver's personal, medical and body data along with sync bookkeeping, and derives age,
 * BMI and completeness from it. Age comes from birthDate, stored as epoch milliseconds. The
 * adjusted-GF checks let a DiveTrip's body values replace the profile's before listing which
 * required fields are missing.
 */
package com.welvavo

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

data class DiverProfile(
    val firstName: String? = null,
    val lastName: String? = null,
    val address: String? = null,
    val phone: String? = null,
    val emergencyContactName: String? = null,
    val emergencyContactRelation: String? = null,
    val emergencyContactEmail: String? = null,
    val emergencyContactPhone: String? = null,
    val birthDate: Long? = null,
    val heightCm: Double? = null,
    val weightKg: Double? = null,
    val biologicalSex: BiologicalSex? = null,
    val fitnessLevel: FitnessLevel? = null,
    val smokingStatus: SmokingStatus? = null,
    val pfoStatus: PfoStatus? = null,
    val dcsHistory: DcsHistory? = null,
    val otherConditions: String? = null,
    val defaultGfLow: Int = 30,
    val defaultGfHigh: Int = 70,
    val createdAt: String = "",
    val updatedAt: String = "",
    val deletedAt: String? = null,
    val syncState: SyncState = SyncState.CLEAN,
    val syncVersion: Long = 0,
    val explicitClearFields: List<String> = emptyList(),
) {
    val age: Int?
        get() = ageAt(LocalDate.now())

    fun ageAt(date: LocalDate?): Int? {
        val birth = birthDate ?: return null
        if (date == null) return null
        // The birth instant is turned into a calendar date in the device's default time zone, so
        // the resulting day depends on that zone.
        val birthLocalDate = Instant.ofEpochMilli(birth).atZone(ZoneId.systemDefault()).toLocalDate()
        if (date.isBefore(birthLocalDate)) return null
        // Counts only whole years, so a date one day before the 24th birthday gives 23.
        return ChronoUnit.YEARS.between(birthLocalDate, date).toInt()
    }

    val bmi: Double?
        get() {
            val h = heightCm ?: return null
            val w = weightKg ?: return null
            if (h <= 0) return null
            val hm = h / 100.0
            // Converts centimetres to metres first: 180 cm and 81 kg give 81 / (1.8 × 1.8) = 25.0.
            return w / (hm * hm)
        }

    /**
     * Checks only for non-null values, while missingFieldsForAdjustedGf also rejects values of
     * zero or below.
     */
    val isComplete: Boolean
        get() = birthDate != null && heightCm != null &&
            weightKg != null && biologicalSex != null

    // Trip-specific body values take precedence over the profile's own values.
    fun missingFieldsForAdjustedGf(trip: DiveTrip? = null): List<String> = buildList {
        // The trip value is used whenever it is non-null, even if it is zero. A trip height of 0
        // is kept and then reported as missing, even when the profile's own height is valid.
        val effectiveHeight = trip?.heightCm ?: heightCm
        val effectiveWeight = trip?.weightKg ?: weightKg
        val effectiveSex = trip?.biologicalSex ?: biologicalSex
        // Birth date is always taken from the profile, never from the trip.
        if (birthDate == null) add("birthDate")
        if (effectiveHeight == null || effectiveHeight <= 0) add("heightCm")
        if (effectiveWeight == null || effectiveWeight <= 0) add("weightKg")
        if (effectiveSex == null) add("biologicalSex")
    }

    fun isValidForAdjustedGf(trip: DiveTrip? = null): Boolean =
        missingFieldsForAdjustedGf(trip).isEmpty()
}
