package com.welvavo

import kotlin.math.pow

/**
 * Computes CNS% and OTU for each dive in a trip.
 * - CNS% uses the NOAA oxygen exposure limits table.
 * - OTU = t × ((PO2 / 0.5) - 1) ^ 0.833
 * - CNS decays at ~90 min/half-time between dives.
 */
object OxygenToxicityEngine {

    // NOAA limits: PO2 (bar) -> max exposure time (min)
    private val NOAA_TABLE: List<Pair<Double, Double>> = listOf(
        0.6 to 720.0,
        0.7 to 570.0,
        0.8 to 450.0,
        0.9 to 360.0,
        1.0 to 300.0,
        1.1 to 240.0,
        1.2 to 210.0,
        1.3 to 180.0,
        1.4 to 150.0,
        1.5 to 120.0,
        1.6 to 45.0
    )

    private fun maxCnsMinutes(po2: Double): Double? {
        // Takes the highest row not above the input, e.g. 1.45 bar uses the 1.4 row (150 min).
        // Below 0.6 there is no row; above 1.6 the 45 min row still applies.
        val entry = NOAA_TABLE.lastOrNull { po2 >= it.first } ?: return null
        return entry.second
    }

    /** CNS% added by a single dive given PO2 and bottom time */
    private fun cnsPercentForDive(po2Bar: Double, timeMin: Double): Double {
        // 1.4 bar for 30 min adds 30 / 150 = 20%. Below 0.6 bar the dive adds 0%.
        val maxMin = maxCnsMinutes(po2Bar) ?: return 0.0
        return (timeMin / maxMin) * 100.0
    }

    /** OTU for a single dive */
    private fun otuForDive(po2Bar: Double, timeMin: Double): Double {
        // Below 0.5 bar the base would be negative and pow would return NaN.
        if (po2Bar <= 0.5) return 0.0
        val fn2 = po2Bar
        return timeMin * ((fn2 / 0.5) - 1.0).pow(0.833)
    }

    // CNS decays with t½ ≈ 90 min between dives
    private fun decayCns(cns: Double, surfaceIntervalMin: Double): Double {
        if (surfaceIntervalMin <= 0.0) return cns
        // 180 min halves twice, so 40% becomes 10%.
        return cns * 0.5.pow(surfaceIntervalMin / 90.0)
    }

    data class DiveO2Result(
        val po2Bar: Double,
        val cnsAddedPercent: Double,
        val otuAdded: Double,
        val cnsAfterDive: Double,
        val cumulativeOtu: Double
    ) {
        /**
         * PO2 above 1.4 warns and above 1.6 blocks. CNS above 80 warns and 100 or more blocks.
         */
        val po2Warning get() = po2Bar > 1.4
        val po2Block   get() = po2Bar > 1.6
        val cnsWarning get() = cnsAfterDive > 80.0
        val cnsBlock   get() = cnsAfterDive >= 100.0
    }

    /**
     * Compute O2 stats for each dive in the trip.
     * @param dives list of BriefingDive in order
     * @return one entry per dive, in the same order; null entry if dive has invalid depth/time
     */
    fun compute(dives: List<BriefingDive>): List<DiveO2Result?> {
        // Invalid dives add a null so results line up with dives. They leave both totals unchanged
        // and their surface interval is never applied.
        val results = mutableListOf<DiveO2Result?>()
        var cnsCarry = 0.0
        var otuCumulative = 0.0

        dives.forEachIndexed { index, dive ->
            val depth = dive.maxDepthM.toDoubleOrNull()
            val time  = dive.timeMin.toDoubleOrNull()
            // A missing or unparsable O2 value defaults to air, clamped to 1–100%.
            val o2pct = dive.o2Percent.toDoubleOrNull() ?: 21.0
            val fracO2 = o2pct.coerceIn(1.0, 100.0) / 100.0

            if (depth == null || depth <= 0 || time == null || time <= 0) {
                results.add(null)
                return@forEachIndexed
            }

            // Apply surface interval decay (skip for first dive)
            if (index > 0) {
                // A missing interval means no decay, so the full carry counts.
                val si = dive.surfaceIntervalMin.toDoubleOrNull() ?: 0.0
                cnsCarry = decayCns(cnsCarry, si)
            }

            // Pressure is taken as 1 bar plus 1 bar per 10 m; 32% at 30 m gives 0.32 × 4 = 1.28
            // bar.
            val po2 = fracO2 * (1.0 + depth / 10.0)

            val cnsAdded = cnsPercentForDive(po2, time)
            val otuAdded = otuForDive(po2, time)

            cnsCarry += cnsAdded
            otuCumulative += otuAdded

            results.add(DiveO2Result(po2, cnsAdded, otuAdded, cnsCarry, otuCumulative))
        }

        return results
    }
}
