/*
 * Chooses one or two AI screen agents for a free-text query by keyword matching. Each agent's
 * score is the fraction of its keyword list found in the lowercased query. The best score becomes
 * primary, and AUTO_SELECT is used when even that is below the minimum. The runner-up is merged in
 * when the leader is weak or barely ahead.
 */
package com.welvavo.ai

class AiAgentRouter(
    private val primaryThreshold: Double = 0.60,
    private val mergeGapThreshold: Double = 0.15,
    private val minimumUsableThreshold: Double = 0.35,
) {
    fun route(query: String): RoutedAiAgents {
        val q = query.lowercase()
        // Matching is by substring, so "decompression" also hits "deco": that query alone scores
        // 2/9 ≈ 0.22.
        val deco = AiScreenAgent.DIVING_PHYSICS_DECO to score(q, "decompression", "deco", "ceiling", "gf", "buhlmann", "ndl", "deco stop", "gas loading")
        val medical = AiScreenAgent.DIVING_MEDICINE to score(q, "symptom", "dcs", "oxygen", "risk", "tingling", "fatigue", "medical", "pain", "numb")
        val physiology = AiScreenAgent.DIVING_PHYSIOLOGY to score(q, "workload", "cold", "hydration", "fitness", "repetitive", "physiology", "recovery")
        val equipment = AiScreenAgent.EQUIPMENT to score(q, "equipment", "regulator", "suit", "cylinder", "sac", "gas consumption", "tank")
        val briefings = AiScreenAgent.BRIEFINGS to score(q, "planning", "briefing", "marine", "next dive", "site plan", "schedule")
        val debrief = AiScreenAgent.DEBRIEFINGS to score(q, "debrief", "post-dive", "after dive", "review", "incident")

        val ranked = listOf(deco, medical, physiology, equipment, briefings, debrief)
            .sortedByDescending { it.second }
        val top = ranked.first()
        val second = ranked.getOrNull(1)

        // With 9 keywords, 3 hits (0.33) fall below 0.35 and 4 hits (0.44) pass; the 5-keyword
        // debrief list passes with 2 hits (0.40).
        if (top.second < minimumUsableThreshold) {
            return RoutedAiAgents(
                primary = AiScreenAgent.AUTO_SELECT,
                secondary = null,
                primaryScore = top.second,
                secondaryScore = second?.second ?: 0.0,
                reasons = listOf("Low-confidence route, use fallback payload"),
            )
        }

        val gap = top.second - (second?.second ?: 0.0)
        // Example: primary 0.44 is below 0.60, so the runner-up merges; primary 0.71 against 0.60
        // merges because the gap is 0.11.
        val shouldMerge = top.second < primaryThreshold || gap < mergeGapThreshold
        return RoutedAiAgents(
            primary = top.first,
            secondary = if (shouldMerge) second?.first else null,
            primaryScore = top.second,
            secondaryScore = second?.second ?: 0.0,
            reasons = listOf(
                if (shouldMerge) {
                    "Top-2 merge due to low confidence or narrow score gap"
                } else {
                    "Single-agent route"
                },
            ),
        )
    }

    private fun score(query: String, vararg tokens: String): Double {
        val hits = tokens.count { query.contains(it) }
        return if (hits == 0) {
            0.0
        } else {
            (hits.toDouble() / tokens.size.toDouble()).coerceAtMost(1.0)
        }
    }
}
