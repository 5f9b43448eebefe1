/*
 * Turns an AiScreenContext into one plain-text prompt for the AI screen and returns it with the
 * routing decision that shaped it. build first settles which agents apply, either by letting
 * AiAgentRouter score the query or by taking the user's explicit pick. It then chooses which dives
 * to describe and a size budget. It writes a fixed header, the query and a per-dive summary, then
 * adds one optional section per selected agent, or a compact fallback section when no agent was
 * chosen. The formatting helpers below turn dives, samples, events, gases and air use into short
 * text tokens.
 */
package com.welvavo.ai

import com.welvavo.BriefingDiveStatus
import com.welvavo.DiveLog
import com.welvavo.DiveSample

/**
 * Holds no state; each build call creates its own router and StringBuilder.
 */
object AiScreenPayloadBuilder {

    /**
     * Carries the routing decision back next to the finished text, so callers see which agents
     * shaped the prompt.
     */
    data class Result(
        val routed: RoutedAiAgents,
        val text: String,
    )

    fun build(
        agentSelection: AiScreenAgent,
        ctx: AiScreenContext,
    ): Result {
        val router = AiAgentRouter()
        /**
         * An explicit agent choice skips routing and is treated as fully confident, with a score
         * of 1.0 and no secondary agent.
         */
        val routed = if (agentSelection == AiScreenAgent.AUTO_SELECT) {
            router.route(ctx.query)
        } else {
            RoutedAiAgents(primary = agentSelection, primaryScore = 1.0)
        }

        /**
         * Dropping AUTO_SELECT lets a router result with no real primary and no secondary leave
         * this set empty, which selects the fallback path below. setOfNotNull also drops a null
         * secondary and collapses a secondary equal to the primary.
         */
        val selectedAgents = setOfNotNull(
            routed.primary.takeIf { it != AiScreenAgent.AUTO_SELECT },
            routed.secondary,
        )

        val source = if (ctx.contextDives.isNotEmpty()) ctx.contextDives else ctx.allDives
        /**
         * For example, 0 or 1 dive gives SINGLE, 3 context dives give MULTI, and 3 dives from
         * allDives with no context dives give FULL. Here the budget only limits sample points in
         * the decompression section.
         */
        val budget = when {
            source.size <= 1 -> AiPayloadBudget.AI_SCREEN_SINGLE
            ctx.contextDives.isNotEmpty() -> AiPayloadBudget.AI_SCREEN_MULTI
            else -> AiPayloadBudget.AI_SCREEN_FULL
        }

        /**
         * Newest first, comparing datetime as text, so the order is chronological only where the
         * text format sorts that way.
         */
        val sortedDives = source.sortedByDescending { it.datetime }
        val sanitizedInterviews = AiPayloadScoper.sanitizeInterviews(ctx.interviews)
        /**
         * associateBy keeps the last interview when several share a diveId.
         */
        val interviewsByDive = sanitizedInterviews.associateBy { it.diveId }

        val sb = StringBuilder()
        sb.appendLine("You are Sentinel Dive AI. Answer concisely and use metric units.")
        sb.appendLine(
            "Scope: " + if (selectedAgents.isEmpty()) {
                "FALLBACK_COMPACT_MIXED"
            } else {
                selectedAgents.joinToString(",")
            },
        )
        if (selectedAgents.isNotEmpty()) {
            // Two decimals, so 0.873 prints as 0.87; String.format uses the default locale, which
            // may change the decimal separator.
            sb.appendLine("RouteConfidence: ${"%.2f".format(routed.primaryScore)}")
        }
        sb.appendLine()
        sb.appendLine("--- Query ---")
        sb.appendLine(ctx.query)
        sb.appendLine("--- End Query ---")
        sb.appendLine()

        sb.appendLine("--- Dive Summary (${sortedDives.size}) ---")
        sortedDives.forEach { dive -> sb.appendLine(formatDiveCompact(dive)) }
        sb.appendLine("--- End Dive Summary ---")

        /**
         * Medicine, physiology and debriefing agents share this one medical section.
         */
        if (shouldIncludeMedicine(selectedAgents) || shouldIncludeDebrief(selectedAgents) || shouldIncludePhysiology(selectedAgents)) {
            sb.appendLine()
            sb.appendLine("--- Medical Context ---")
            // Biometrics are resolved against the newest dive and its trip; the trip is null when
            // that dive has no tripId or no trip matches it.
            val primaryDive = sortedDives.firstOrNull()
            val trip = primaryDive?.tripId?.let { tripId -> ctx.trips.find { it.id == tripId } }
            val biometrics = AiPayloadScoper.resolveBiometrics(
                ctx.profile,
                trip,
                primaryDive,
            )
            biometrics.ageYears?.let { sb.appendLine("Age:${it}y") }
            biometrics.bmi?.let { sb.appendLine("BMI:${"%.1f".format(it)}") }
            biometrics.smokingStatus?.let { sb.appendLine("Smoking:${it.name}") }
            biometrics.pfoStatus?.let { sb.appendLine("PFO:${it.name}") }
            biometrics.dcsHistory?.let { sb.appendLine("DCSHistory:${it.name}") }
            sb.appendLine("BiometricsSource:${biometrics.source}")
            for (d in sortedDives) {
                // Dives without an interview add no medical lines.
                val iv = interviewsByDive[d.id] ?: continue
                val symptoms = mutableListOf<String>()
                // maxOf on enum values compares declaration order, so the later-declared of the
                // two levels is reported.
                val neuroJoint = maxOf(iv.neuroSensory, iv.musculoskeletal)
                if (neuroJoint.name != "NONE") symptoms += "neuroJoint:${neuroJoint.name.lowercase()}"
                if (iv.respiratory.name != "NONE") symptoms += "resp:${iv.respiratory.name.lowercase()}"
                if (iv.headEarsSinus.name != "NONE") symptoms += "earsSinus:${iv.headEarsSinus.name.lowercase()}"
                if (iv.generalWellbeing.name != "NONE") {
                    symptoms += "externalSkin:${iv.generalWellbeing.name.lowercase()}"
                }
                // A missing dive number prints as "?", as in every per-dive line.
                if (symptoms.isNotEmpty()) sb.appendLine("Dive#${d.diveNumber ?: "?"} Symptoms:${symptoms.joinToString(",")}")
                iv.hydrationLitres?.let { sb.appendLine("Dive#${d.diveNumber ?: "?"} Hydration:${it}L") }
            }
            sb.appendLine("--- End Medical Context ---")
        }

        if (shouldIncludePhysics(selectedAgents)) {
            sb.appendLine()
            sb.appendLine("--- Decompression Context ---")
            sortedDives.forEach { dive ->
                if (dive.gfLow != null && dive.gfHigh != null) {
                    sb.appendLine("Dive#${dive.diveNumber ?: "?"} GF:${dive.gfLow}/${dive.gfHigh}")
                }
                dive.gfHighSurface?.let { sb.appendLine("Dive#${dive.diveNumber ?: "?"} SurfaceGF:${"%.3f".format(it)}") }
                dive.buhlmannMaxCeiling?.let {
                    sb.appendLine("Dive#${dive.diveNumber ?: "?"} Ceiling:${"%.1f".format(it)}m")
                }
                dive.buhlmannDecoMinutes?.let { sb.appendLine("Dive#${dive.diveNumber ?: "?"} DecoMin:$it") }

                if (dive.samples.isNotEmpty()) {
                    // Downsampled to the budget's maxSamples points.
                    sb.appendLine("Dive#${dive.diveNumber ?: "?"} Samples:${formatSamples(dive.samples, budget.maxSamples)}")
                }
                if (dive.events.isNotEmpty()) {
                    // Only the first six events are listed, in stored order.
                    val events = dive.events.take(6).joinToString(",") { formatEvent(it.time, it.type.name, it.value) }
                    sb.appendLine("Dive#${dive.diveNumber ?: "?"} Events:$events")
                }
            }
            sb.appendLine("--- End Decompression Context ---")
        }

        if (shouldIncludeEquipment(selectedAgents)) {
            sb.appendLine()
            sb.appendLine("--- Equipment Context ---")
            sortedDives.forEach { dive ->
                val gas = dive.gasMixes.firstOrNull()
                // A stored SAC value wins; otherwise it is computed from the first gas mix. With
                // no gas mix, SAC is null and omitted.
                val sac = dive.sacLMin ?: if (gas != null) {
                    calculateSac(
                        cylinderSizeL = gas.cylinderSize,
                        startBar = gas.startPressure,
                        endBar = gas.endPressure,
                        avgDepthM = dive.avgDepth,
                        diveTimeSec = dive.divetime,
                    )
                } else {
                    null
                }
                // Each dive gets a line even when none of the optional fields exist.
                sb.append("Dive#${dive.diveNumber ?: "?"}")
                dive.totalWeight?.let { sb.append(" Weight:${"%.1f".format(it)}kg") }
                if (gas != null) {
                    sb.append(" Gas:${gasType(gas.oxygen)}")
                    // toInt truncates, so 49.8 bar prints as 49.
                    gas.startPressure?.let { sb.append(" Start:${it.toInt()}bar") }
                    gas.endPressure?.let { sb.append(" End:${it.toInt()}bar") }
                    gas.cylinderSize?.let { sb.append(" Cyl:${it}L") }
                }
                sac?.let { sb.append(" SAC:${"%.1f".format(it)}L/min") }
                sb.appendLine()
            }
            sb.appendLine("--- End Equipment Context ---")
        }

        if (shouldIncludeBriefings(selectedAgents)) {
            sb.appendLine()
            sb.appendLine("--- Briefing Context ---")
            val active = ctx.activeBriefing
            if (active != null) {
                // Only the first eight characters of the briefing id are sent.
                sb.appendLine("ActiveBriefing:${active.id.take(8)} status=${active.status}")
                // The marine line appears when at least one header value exists; missing values
                // print as "?".
                if (active.headerWaterTempC != null || active.headerAirTempC != null || active.headerCurrentVelocityMs != null || active.headerWaveHeightM != null) {
                    sb.appendLine(
                        "[live] Marine wave=${active.headerWaveHeightM ?: "?"}m " +
                            "current=${active.headerCurrentVelocityMs ?: "?"}m/s " +
                            "water=${active.headerWaterTempC ?: "?"}C " +
                            "air=${active.headerAirTempC ?: "?"}C",
                    )
                }
                // At most eight planned dives; any status other than LINKED is labelled PLANNED.
                active.dives.take(8).forEachIndexed { index, dive ->
                    sb.appendLine("Plan${index + 1} [${if (dive.status == BriefingDiveStatus.LINKED) "LINKED" else "PLANNED"}] ${dive.maxDepthM}m ${dive.timeMin}min O2=${dive.o2Percent}% site=${dive.siteName}")
                }
            }
            sb.appendLine("--- End Briefing Context ---")
        }

        /**
         * Reached only when routing gave AUTO_SELECT as primary and no secondary, the same case
         * that prints the FALLBACK_COMPACT_MIXED scope.
         */
        if (routed.primary == AiScreenAgent.AUTO_SELECT && selectedAgents.isEmpty()) {
            sb.appendLine()
            sb.appendLine("--- Fallback Compact Context ---")
            sortedDives.forEach { d ->
                sb.appendLine(
                    "Dive#${d.diveNumber ?: "?"} depth=${"%.1f".format(d.maxDepth)}m " +
                        "dur=${d.divetime / 60}min risk=${d.dssgStatus ?: "?"}",
                )
                if (d.events.isNotEmpty()) {
                    // Five events here, one fewer than the decompression section uses.
                    sb.appendLine("Events:${d.events.take(5).joinToString(",") { e -> formatEvent(e.time, e.type.name, e.value) }}")
                }
            }
            sb.appendLine("--- End Fallback Compact Context ---")
        }

        return Result(routed = routed, text = sb.toString())
    }

    private fun shouldIncludeMedicine(agents: Set<AiScreenAgent>) = AiScreenAgent.DIVING_MEDICINE in agents

    private fun shouldIncludePhysiology(agents: Set<AiScreenAgent>) = AiScreenAgent.DIVING_PHYSIOLOGY in agents

    private fun shouldIncludePhysics(agents: Set<AiScreenAgent>) = AiScreenAgent.DIVING_PHYSICS_DECO in agents

    private fun shouldIncludeEquipment(agents: Set<AiScreenAgent>) = AiScreenAgent.EQUIPMENT in agents

    private fun shouldIncludeBriefings(agents: Set<AiScreenAgent>) = AiScreenAgent.BRIEFINGS in agents

    private fun shouldIncludeDebrief(agents: Set<AiScreenAgent>) = AiScreenAgent.DEBRIEFINGS in agents

    private fun formatDiveCompact(d: DiveLog): String {
        val sb = StringBuilder()
        // Keeps the first ten characters of datetime, which for an ISO-style timestamp is the
        // date.
        val dateShort = d.datetime.take(10)
        sb.append("Dive#${d.diveNumber ?: "?"} $dateShort")
        d.diveSite?.takeIf { it.isNotBlank() }?.let { sb.append(" Site:$it") }
        sb.append(" Depth:${"%.1f".format(d.maxDepth)}m")
        d.avgDepth?.let { sb.append(" Avg:${"%.1f".format(it)}m") }
        // Integer division, so 2999 seconds prints as 49min.
        sb.append(" Duration:${d.divetime / 60}min")
        d.minTemperature?.let { sb.append(" Water:${"%.1f".format(it)}C") }
        d.totalWeight?.let { sb.append(" Weight:${"%.1f".format(it)}kg") }
        // Risk is printed only when both the score and the status are present.
        if (d.dssgAdjusted != null && d.dssgStatus != null) {
            sb.append(" Risk:${"%.3f".format(d.dssgAdjusted)}(${d.dssgStatus})")
        }
        return sb.toString()
    }

    // Downsamples the profile to at most maxPoints evenly spaced samples.
    private fun formatSamples(samples: List<DiveSample>, maxPoints: Int): String {
        // Returns an empty string on empty input or a non-positive limit.
        if (samples.isEmpty() || maxPoints <= 0) return ""
        val points = maxPoints.coerceAtMost(samples.size)
        // A single point uses the last sample.
        if (points == 1) {
            val only = samples.last()
            return "${only.time / 60}m:${"%.1f".format(only.depth)}m"
        }
        // For example, 101 samples and 5 points give a step of 25 and indices 0, 25, 50, 75 and
        // 100, so the first and last samples are always included.
        val step = ((samples.size - 1).toDouble() / (points - 1)).coerceAtLeast(1.0)
        val chosen = (0 until points).map { idx ->
            val sampleIdx = (idx * step).toInt().coerceAtMost(samples.lastIndex)
            samples[sampleIdx]
        }
        // Samples that format identically, at the same whole minute and depth, are merged, so the
        // output can hold fewer than points entries.
        return chosen.map { "${it.time / 60}m:${"%.1f".format(it.depth)}m" }.distinct().joinToString(",")
    }

    fun formatEvent(timeSec: Int, type: String, value: Double?): String {
        val min = timeSec / 60
        val sec = timeSec % 60
        val valPart = if (value != null) "(v=${"%.2f".format(value)})" else ""
        return "@${min}:${"%02d".format(sec)}-$type$valPart"
    }

    fun gasType(o2Fraction: Double): String {
        // The fraction is rounded to a whole percent, so 0.209 becomes 21 and prints "Air", while
        // 0.32 prints "EAN32".
        val o2Pct = Math.round(o2Fraction * 100).toInt()
        return if (o2Pct == 21) "Air" else "EAN$o2Pct"
    }

    /**
     * Surface air consumption in litres per minute. For example, a 12 L cylinder used from 200 to
     * 50 bar at a 15 m average over 3000 s gives 1800 L. That is divided by 2.5 ata to give 720 L,
     * then by 50 minutes to give 14.4.
     */
    fun calculateSac(
        cylinderSizeL: Double?,
        startBar: Double?,
        endBar: Double?,
        avgDepthM: Double?,
        diveTimeSec: Int,
    ): Double? {
        if (cylinderSizeL == null || startBar == null || endBar == null || avgDepthM == null) return null
        // Rejects an empty or non-positive cylinder, no pressure drop, zero time and negative
        // depth, returning null rather than a misleading value.
        if (cylinderSizeL <= 0.0 || startBar <= endBar || diveTimeSec <= 0 || avgDepthM < 0.0) return null
        val barUsed = startBar - endBar
        val litersUsed = barUsed * cylinderSizeL
        // Assumes one bar of added pressure per 10 m of water on top of 1 at the surface.
        val ata = 1.0 + (avgDepthM / 10.0)
        if (ata <= 0.0) return null
        val surfaceLiters = litersUsed / ata
        val minutes = diveTimeSec / 60.0
        if (minutes <= 0.0) return null
        return surfaceLiters / minutes
    }
}
