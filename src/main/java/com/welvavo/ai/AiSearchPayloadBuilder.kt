/*
 * Turns a free-text search query and a list of dive logs into one language-model prompt, returned
 * with a dive count and the classified intent. Interviews are first sanitized by AiPayloadScoper
 * and indexed by dive ID, and the query is classified once; that intent later decides whether
 * notes are included. Each dive becomes one line of space-separated Key:value fields, and any
 * field whose value is null or blank is left out. The lines follow a fixed instruction header.
 */
package com.welvavo.ai

import com.welvavo.DiveLog
import com.welvavo.PostDiveInterview

object AiSearchPayloadBuilder {

    /**
     * divesConsidered equals the number of input dives, because no dive is filtered or capped in
     * buildPrompt.
     */
    data class BuildResult(
        val prompt: String,
        val divesConsidered: Int,
        val intent: AiSearchIntent
    )

    fun buildPrompt(
        query: String,
        dives: List<DiveLog>,
        interviews: List<PostDiveInterview>,
        budget: PayloadBudget = AiPayloadBudget.AI_SEARCH
    ): BuildResult {
        /**
         * Interviews are sanitized before indexing, so only sanitized interviews reach the prompt.
         */
        val safeInterviews = AiPayloadScoper.sanitizeInterviews(interviews)
        /**
         * If two sanitized interviews share a diveId, associateBy keeps the later one in the list.
         */
        val interviewsByDiveId = safeInterviews.associateBy { it.diveId }
        val intent = AiSearchIntentClassifier.classify(query)

        /**
         * Lines are ordered by the datetime value, descending, with no secondary key for ties.
         */
        val sorted = dives.sortedByDescending { it.datetime }
        val diveLines = sorted.map { dive ->
            val interview = interviewsByDiveId[dive.id]
            val primaryGas = dive.gasMixes.firstOrNull()
            // A stored sacLMin wins; otherwise SAC is computed from the first gas mix only, using
            // its cylinder size and pressures with the dive's avgDepth and divetime.
            val sacLMin = dive.sacLMin ?: primaryGas?.let {
                AiScreenPayloadBuilder.calculateSac(
                    it.cylinderSize,
                    it.startPressure,
                    it.endPressure,
                    dive.avgDepth,
                    dive.divetime
                )
            }
            buildString {
                append("ID:").append(dive.id)
                // take(10) keeps the first ten characters, which is the date part when datetime
                // begins with a yyyy-MM-dd pattern.
                append(" Date:").append(dive.datetime.take(10))
                dive.diveSite?.takeIf { it.isNotBlank() }?.let { append(" Site:").append(it) }
                append(" Mode:").append(dive.diveMode ?: "?")
                append(" MaxDepth:").append("%.1f".format(dive.maxDepth)).append("m")
                dive.avgDepth?.let { append(" AvgDepth:").append("%.1f".format(it)).append("m") }
                // Minutes come from divetime / 60, so 2730 gives 45.
                append(" Duration:").append(dive.divetime / 60).append("min")
                dive.minTemperature?.let { append(" WaterTemp:").append("%.1f".format(it)).append("C") }
                dive.airTemperature?.let { append(" AirTemp:").append("%.1f".format(it)).append("C") }
                dive.waterType?.takeIf { it.isNotBlank() }?.let { append(" WaterType:").append(it) }
                dive.totalWeight?.let { append(" TotalWeight:").append("%.1f".format(it)).append("kg") }

                primaryGas?.let { gas ->
                    append(" GasType:").append(AiScreenPayloadBuilder.gasType(gas.oxygen))
                    gas.cylinderSize?.let { append(" Cylinder:").append(it).append("L") }
                    gas.startPressure?.let { append(" StartBar:").append(it.toInt()) }
                    gas.endPressure?.let { append(" EndBar:").append(it.toInt()) }
                }
                // SAC is printed only when it is non-null, either stored or computed above.
                sacLMin?.let { append(" SAC:").append("%.1f".format(it)).append("L/min") }

                if (dive.events.isNotEmpty()) {
                    // Only distinct event type names are kept, at most six in first-seen order,
                    // joined by "|", for example "ALARM|ASCENT".
                    val types = dive.events.map { it.type.name }.distinct().take(6)
                    append(" EventFlags:").append(types.joinToString("|"))
                }
                // Risk is written only when both the adjusted value and its status label are
                // present, for example "Risk:0.812(HIGH)".
                dive.dssgAdjusted?.let { gf ->
                    dive.dssgStatus?.let { riskLabel ->
                        append(" Risk:").append("%.3f".format(gf)).append("(").append(riskLabel).append(")")
                    }
                }
                interview?.let {
                    val symptoms = mutableListOf<String>()
                    // Enum values compare by declaration order, so the constant declared later of
                    // the two is reported.
                    val neuroJoint = maxOf(it.neuroSensory, it.musculoskeletal)
                    // Each symptom category is added only when its value is not NONE, and the
                    // Symptoms field is omitted when all four are NONE.
                    if (neuroJoint.name != "NONE") {
                        symptoms.add("neuroJoint:" + neuroJoint.name.lowercase())
                    }
                    if (it.respiratory.name != "NONE") {
                        symptoms.add("resp:" + it.respiratory.name.lowercase())
                    }
                    if (it.headEarsSinus.name != "NONE") {
                        symptoms.add("earsSinus:" + it.headEarsSinus.name.lowercase())
                    }
                    if (it.generalWellbeing.name != "NONE") {
                        symptoms.add("externalSkin:" + it.generalWellbeing.name.lowercase())
                    }
                    if (symptoms.isNotEmpty()) {
                        append(" Symptoms:").append(symptoms.joinToString(","))
                    }
                    it.hydrationLitres?.let { hydrationLitres ->
                        append(" Hydration:").append(hydrationLitres).append("L")
                    }
                }
                dive.hydrationSnapshot?.let { snapshot ->
                    snapshot.hydrationDeficitMl?.let { deficit ->
                        append(" SnapHydrationDeficit:").append(deficit).append("ml")
                    }
                    snapshot.alcoholUnitsLast12h?.let { units ->
                        append(" SnapAlcohol12h:").append(units)
                    }
                    snapshot.caffeineServingsLast8h?.let { servings ->
                        append(" SnapCaffeine8h:").append(servings)
                    }
                }
                dive.environmentSnapshot?.let { snapshot ->
                    snapshot.waterTempC?.let { append(" SnapWaterTemp:").append(it).append("C") }
                    snapshot.currentVelocityMs?.let { append(" SnapCurrent:").append(it).append("m/s") }
                }
                dive.recoveryComplianceSnapshot?.let { snapshot ->
                    snapshot.shortfallMin?.let { append(" SnapRecoveryShortfall:").append(it).append("min") }
                }
                dive.tags?.takeIf { it.isNotEmpty() }?.let { tags ->
                    append(" Tags:").append(tags.joinToString(","))
                }
                // Free-text notes are left out for purely structured filter queries
                if (intent != AiSearchIntent.STRUCTURED_FILTER) {
                    // Newlines become spaces so that each dive stays on one prompt line. The text
                    // is then cut to budget.maxNotesChars characters.
                    dive.notes?.takeIf { it.isNotBlank() }?.let {
                        append(" Notes:").append(it.replace('\n', ' ').take(budget.maxNotesChars))
                    }
                }
            }
        }

        /**
         * The header asks for comma-separated IDs or the literal NONE, so each dive line starts
         * with its ID field.
         */
        val prompt = buildString {
            appendLine("You are a dive log search assistant.")
            appendLine("Return ONLY a comma-separated list of matching dive IDs (ID values).")
            appendLine("If no match, return NONE.")
            appendLine("Use exact fields and units as provided.")
            appendLine()
            appendLine("Query: $query")
            appendLine("Intent: ${intent.name}")
            appendLine()
            appendLine("Dives:")
            // Each dive line follows the header in the same sorted order.
            diveLines.forEach { appendLine(it) }
        }

        return BuildResult(
            prompt = prompt,
            divesConsidered = diveLines.size,
            intent = intent
        )
    }
}
