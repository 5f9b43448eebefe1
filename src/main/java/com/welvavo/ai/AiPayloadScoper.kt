/*
 * Works out which biometric values go with an AI payload, in a fixed order of precedence. A dive's
 * stored snapshot wins outright. Otherwise the trip's values override the profile's value by
 * value, and the result records which source was used. It also strips aiAnalysis from a single
 * interview or from each interview in a list.
 */
package com.welvavo.ai

import com.welvavo.BiologicalSex
import com.welvavo.DcsHistory
import com.welvavo.DiveLog
import com.welvavo.DiveTrip
import com.welvavo.DiverProfile
import com.welvavo.FitnessLevel
import com.welvavo.PfoStatus
import com.welvavo.PostDiveInterview
import com.welvavo.SmokingStatus

object AiPayloadScoper {
    fun resolveBiometrics(
        profile: DiverProfile?,
        trip: DiveTrip?,
        dive: DiveLog?
    ): ResolvedBiometrics {
        val snapshot = dive?.biometricsSnapshot
        if (snapshot != null) {
            val height = snapshot.heightCm
            val weight = snapshot.weightKg
            val age = snapshot.ageAtDiveYears
            // A stored BMI is preferred. Otherwise it is computed from centimetres and kilograms,
            // e.g. 180 cm and 81 kg give 81 / (1.8 × 1.8) = 25.0. The height > 0 guard avoids
            // dividing by zero.
            val bmi = snapshot.bmi ?: if (height != null && weight != null && height > 0) {
                weight / ((height / 100.0) * (height / 100.0))
            } else null

            // The snapshot holds enum names as strings. A name that matches no constant makes
            // valueOf throw, and runCatching turns that into null.
            val sex = snapshot.biologicalSex?.let { runCatching { BiologicalSex.valueOf(it) }.getOrNull() }
            val fitness = snapshot.fitnessLevel?.let { runCatching { FitnessLevel.valueOf(it) }.getOrNull() }
            val smoking = snapshot.smokingStatus?.let { runCatching { SmokingStatus.valueOf(it) }.getOrNull() }
            val pfo = snapshot.pfoStatus?.let { runCatching { PfoStatus.valueOf(it) }.getOrNull() }
            val dcs = snapshot.dcsHistory?.let { runCatching { DcsHistory.valueOf(it) }.getOrNull() }

            return ResolvedBiometrics(age, height, weight, bmi, sex, fitness, smoking, pfo, dcs, "SNAPSHOT")
        }

        // With no snapshot and no profile, every value is null, but the source is still labelled
        // PROFILE.
        if (profile == null) {
            return ResolvedBiometrics(null, null, null, null, null, null, null, null, null, "PROFILE")
        }

        val height = trip?.heightCm ?: profile.heightCm
        val weight = trip?.weightKg ?: profile.weightKg
        // Age always comes from the profile, because a trip cannot override it.
        val age = profile.age
        val bmi = if (height != null && weight != null && height > 0) {
            weight / ((height / 100.0) * (height / 100.0))
        } else null

        val sex = trip?.biologicalSex ?: profile.biologicalSex
        val fitness = trip?.fitnessLevel ?: profile.fitnessLevel
        val smoking = trip?.smokingStatus ?: profile.smokingStatus
        val pfo = trip?.pfoStatus ?: profile.pfoStatus
        val dcs = trip?.dcsHistory ?: profile.dcsHistory

        // This reports TRIP_OVERRIDE whenever a trip is passed, even if every value actually fell
        // through to the profile.
        val source = if (trip != null) "TRIP_OVERRIDE" else "PROFILE"

        return ResolvedBiometrics(age, height, weight, bmi, sex, fitness, smoking, pfo, dcs, source)
    }

    // Clears only the fourteenth interview field; everything else is kept.
    fun sanitizeInterview(iv: PostDiveInterview): PostDiveInterview {
        return iv.copy(
            aiAnalysis = null
        )
    }

    fun sanitizeInterviews(interviews: List<PostDiveInterview>): List<PostDiveInterview> {
        // The output has the same order and length as the input.
        return interviews.map { sanitizeInterview(it) }
    }
}
