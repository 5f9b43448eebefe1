/*
 * Turns one debriefing input into two plain-text prompts: one asks for three new follow-up
 * questions, and the other asks for a short safety assessment. Both public builders format the
 * dive context, the hydration text and the merged neurological/joint severity in the same way, so
 * both prompts describe the dive identically. formatDiveContext gets biometrics through
 * AiPayloadScoper.resolveBiometrics and adds optional dive fields only when they are present. The
 * question prompt lists earlier follow-up questions so they are not asked again, while the
 * assessment prompt adds their answers and the diver's notes.
 */
package com.welvavo.ai

import com.welvavo.DiveLog
import com.welvavo.DiverProfile
import com.welvavo.DiveTrip
import com.welvavo.SymptomSeverity

/**
 * Builds the two prompts used by the dive debriefing flow.
 *
 * Biometrics are resolved via [AiPayloadScoper.resolveBiometrics].
 */
object DebriefingPayloadBuilder {

    /**
     * Carries everything either prompt needs. Dive, profile and trip may be null, and
     * hydrationLitres is free text that is never checked to be numeric.
     */
    data class Input(
        val dive: DiveLog?,
        val profile: DiverProfile?,
        val trip: DiveTrip?,
        val neuroSensory: SymptomSeverity,
        val musculoskeletal: SymptomSeverity,
        val respiratory: SymptomSeverity,
        val headEarsSinus: SymptomSeverity,
        val generalWellbeing: SymptomSeverity,
        val hydrationLitres: String,
        val extraAnswers: List<Pair<String, SymptomSeverity>>,
        val comments: String,
    )

    fun buildQuestionsPrompt(input: Input): String {
        val diveCtx = formatDiveContext(input)
        /**
         * Blank or whitespace-only text becomes "not recorded"; any other text is printed as-is
         * with an "L" suffix, e.g. "1.5" gives "1.5L".
         */
        val hydration = input.hydrationLitres.let { if (it.isBlank()) "not recorded" else "${it}L" }
        /**
         * Neurological and musculoskeletal severities are reported as one domain, taking whichever
         * has the higher enum ordinal.
         */
        val neuroJoint = maxOf(input.neuroSensory, input.musculoskeletal, compareBy { it.ordinal })
        val suspectDomains = buildList {
            // A domain is suspect when its ordinal is at or above MEDIUM's, so any constant
            // declared after MEDIUM also qualifies. generalWellbeing is reported under the
            // "External / Skin" label here and in the symptom lines.
            if (neuroJoint.ordinal >= SymptomSeverity.MEDIUM.ordinal) add("Neurological & Joint")
            if (input.respiratory.ordinal >= SymptomSeverity.MEDIUM.ordinal) add("Respiratory & Chest")
            if (input.headEarsSinus.ordinal >= SymptomSeverity.MEDIUM.ordinal) add("Ears & Sinuses")
            if (input.generalWellbeing.ordinal >= SymptomSeverity.MEDIUM.ordinal) add("External / Skin")
        }
        val coveredDomainsSummary = if (suspectDomains.isEmpty()) "None" else suspectDomains.joinToString(", ")
        /**
         * Only the question texts are sent back, not their answers. They are trimmed and blanks
         * are dropped; if none remain the prompt says "None", otherwise each becomes a "- " line.
         */
        val previousQuestions = input.extraAnswers
            .map { it.first.trim() }
            .filter { it.isNotBlank() }
            .let { if (it.isEmpty()) "None" else it.joinToString("\n") { q -> "- $q" } }
        /**
         * trim() removes the raw string's leading newline and trailing indentation. The lines
         * inside are flush-left, so no trimIndent is needed.
         */
        return """
You are a dive health assessment assistant.

Dive context:
$diveCtx

Current symptom responses:
- Neurological & Joint: ${neuroJoint.name}
- Respiratory & Chest: ${input.respiratory.name}
- Ears & Sinuses: ${input.headEarsSinus.name}
- External / Skin: ${input.generalWellbeing.name}
- Hydration: $hydration

Suspect domains (MEDIUM/STRONG): $coveredDomainsSummary
Previous AI follow-up questions (do not repeat or paraphrase):
$previousQuestions

Generate exactly 3 additional follow-up questions tailored to this dive and answers above.
Rules:
1) Do NOT repeat or rephrase the four primary checks above.
2) Do NOT repeat or paraphrase any previous AI follow-up question.
3) The 3 new questions must be meaningfully different from each other.
4) Prefer new angles (timeline, progression, triggers, asymmetry, functional impact, associated signs).
5) If any domain is MEDIUM/STRONG, prioritize deeper triage questions for that domain instead of broad repeats.
Each question must be answerable on a None / Little / Medium / Strong scale.
Return exactly one question per line, no bullets, no numbering.
        """.trim()
    }

    fun buildAssessmentPrompt(input: Input): String {
        val diveCtx = formatDiveContext(input)
        val hydration = input.hydrationLitres.let { if (it.isBlank()) "not recorded" else "${it}L" }
        val neuroJoint = maxOf(input.neuroSensory, input.musculoskeletal, compareBy { it.ordinal })
        // Unlike the question prompt, these lines are not trimmed and blank questions are kept. An
        // empty list yields an empty string, which skips the whole section below.
        val additionalAnswers = input.extraAnswers.joinToString("\n") { "- ${it.first}: ${it.second.name}" }
        val comments = input.comments.trim()
        return buildString {
            appendLine("You are a dive safety assessment assistant.")
            appendLine("Provide a concise informational assessment (max 150 words). Include risk level, red flags, and recommended actions.")
            appendLine()
            appendLine("Dive context:")
            appendLine(diveCtx)
            appendLine()
            appendLine("Symptom Check:")
            appendLine("- Neurological & Joint: ${neuroJoint.name}")
            appendLine("- Respiratory & Chest: ${input.respiratory.name}")
            appendLine("- Ears & Sinuses: ${input.headEarsSinus.name}")
            appendLine("- External / Skin: ${input.generalWellbeing.name}")
            appendLine("- Hydration today: $hydration")
            if (additionalAnswers.isNotBlank()) {
                appendLine()
                appendLine("Additional Symptom Checks:")
                appendLine(additionalAnswers)
            }
            if (comments.isNotBlank()) {
                appendLine()
                appendLine("Diver notes: \"$comments\"")
            }
        }.trim()
    }

    private fun formatDiveContext(input: Input): String {
        // Without a dive the context is one fixed line, and biometrics are not resolved at all.
        val dive = input.dive ?: return "No dive data available."
        val biometrics = AiPayloadScoper.resolveBiometrics(
            profile = input.profile,
            trip = input.trip,
            dive = dive,
        )
        // trimEnd drops the final newline so the surrounding prompt controls its own spacing.
        return buildString {
            // A missing dive number prints "?". take(10) keeps the first ten characters of
            // datetime, which is the calendar date for an ISO-8601 date-time string.
            appendLine("Dive: #${dive.diveNumber ?: "?"} on ${dive.datetime.take(10)}")
            if (!dive.diveSite.isNullOrBlank()) appendLine("Site: ${dive.diveSite}")
            // String.format uses the default locale, so the decimal separator may print as a
            // comma.
            appendLine("Max depth: ${"%.1f".format(dive.maxDepth)}m")
            dive.avgDepth?.let { appendLine("Avg depth: ${"%.1f".format(it)}m") }
            // divetime is divided by 60 and labelled minutes. With an integer value this
            // truncates, e.g. 2735 gives 45.
            appendLine("Duration: ${dive.divetime / 60}min")
            dive.minTemperature?.let { appendLine("Water temp: ${"%.1f".format(it)}C") }
            dive.airTemperature?.let { appendLine("Air temp: ${"%.1f".format(it)}C") }
            if (!dive.waterType.isNullOrBlank()) appendLine("Water type: ${dive.waterType}")
            if (!dive.diveMode.isNullOrBlank()) appendLine("Dive mode: ${dive.diveMode}")
            if (dive.gfLow != null && dive.gfHigh != null) {
                appendLine("GF: ${dive.gfLow}/${dive.gfHigh}")
            }
            // A positive ceiling is reported as a deco obligation with "?" for missing minutes;
            // zero or below prints "no deco obligation"; null prints nothing.
            dive.buhlmannMaxCeiling?.let { ceiling ->
                if (ceiling > 0.0) {
                    appendLine(
                        "Buhlmann: max ceiling ${"%.1f".format(ceiling)}m, ~${dive.buhlmannDecoMinutes ?: "?"}min deco",
                    )
                } else {
                    appendLine("Buhlmann: no deco obligation")
                }
            }
            // Printed only when both the adjusted value and the status exist, to three decimals
            // with no space before the parenthesis.
            dive.dssgAdjusted?.let { risk ->
                dive.dssgStatus?.let { status ->
                    appendLine("Risk: ${"%.3f".format(risk)}($status)")
                }
            }

            // Only the age and BMI lines name the biometrics source; the smoking, PFO and DCS
            // lines print enum names.
            biometrics.ageYears?.let { appendLine("Age: $it (source=${biometrics.source})") }
            biometrics.bmi?.let { appendLine("BMI: ${"%.1f".format(it)} (source=${biometrics.source})") }
            biometrics.smokingStatus?.let { appendLine("Smoking: ${it.name}") }
            biometrics.pfoStatus?.let { appendLine("PFO: ${it.name}") }
            biometrics.dcsHistory?.let { appendLine("Prior DCS: ${it.name}") }

            // The block appears whenever the snapshot object exists, and each missing field prints
            // "?".
            dive.hydrationSnapshot?.let { snap ->
                appendLine("[snapshot] Hydration deficit: ${snap.hydrationDeficitMl ?: "?"}ml")
                appendLine("[snapshot] Alcohol 12h: ${snap.alcoholUnitsLast12h ?: "?"}")
                appendLine("[snapshot] Caffeine 8h: ${snap.caffeineServingsLast8h ?: "?"}")
            }
            dive.recoveryComplianceSnapshot?.let { snap ->
                appendLine("[snapshot] Recovery shortfall: ${snap.shortfallMin ?: "?"}min")
                appendLine("[snapshot] Started before minimum: ${snap.startedBeforeMinimum ?: "?"}")
            }

            if (dive.gasMixes.isNotEmpty()) {
                appendLine("Gas:")
                // At most the first two mixes are listed, numbered from 1. Pressures are truncated
                // to whole bar by toInt.
                dive.gasMixes.take(2).forEachIndexed { idx, mix ->
                    val type = AiScreenPayloadBuilder.gasType(mix.oxygen)
                    appendLine(
                        "  ${idx + 1}. $type ${mix.cylinderSize ?: "?"}L ${mix.startPressure?.toInt() ?: "?"}->${mix.endPressure?.toInt() ?: "?"}bar",
                    )
                }
            }
            if (dive.events.isNotEmpty()) {
                appendLine("Events:")
                // At most six events are listed, with time shown as minutes:seconds and the
                // seconds zero-padded, e.g. 125 gives 2:05.
                dive.events.take(6).forEach { event ->
                    appendLine(
                        "  - ${event.type.name} @${event.time / 60}:${"%02d".format(event.time % 60)}",
                    )
                }
            }
        }.trimEnd()
    }
}
