package com.welvavo

import kotlin.math.exp
import kotlin.math.ln

object BuhlmannModel {

    private const val P_H2O = 0.0627           // water vapour pressure, bar
    /**
     * About 10 m of sea water adds roughly 1 bar. For example, 30 m gives 1.01325 + 2.9955 ≈ 4.009
     * bar.
     */
    private const val BAR_PER_M = 0.09985      // conversion: metres of sea water → bar
    private const val P_SURF = 1.01325         // standard surface pressure, bar
    private const val COMPARTMENTS = 16

    // ZH-L16 half-times (minutes) and a/b coefficients per compartment
    private val N2_HT = doubleArrayOf(
        5.0, 8.0, 12.5, 18.5, 27.0, 38.3, 54.3, 77.0, 109.0, 146.0, 187.0, 239.0,
        305.0, 390.0, 498.0, 635.0,
    )
    /**
     * Each helium half-time is roughly 2.65 times shorter than its N₂ counterpart.
     */
    private val HE_HT = doubleArrayOf(
        1.88, 3.02, 4.72, 6.99, 10.21, 14.48, 20.53, 29.11, 41.2, 55.19, 70.69,
        90.34, 115.29, 147.42, 188.24, 240.03,
    )
    private val N2_A = doubleArrayOf(
        1.1696, 1.0, 0.8618, 0.7562, 0.6667, 0.56, 0.4947, 0.45, 0.4187, 0.3798,
        0.3497, 0.3223, 0.285, 0.2737, 0.2523, 0.2327,
    )
    private val N2_B = doubleArrayOf(
        0.5578, 0.6514, 0.7222, 0.7825, 0.8126, 0.8434, 0.8693, 0.891, 0.9092, 0.9222,
        0.9319, 0.9403, 0.9477, 0.9544, 0.9602, 0.9653,
    )
    private val HE_A = doubleArrayOf(
        1.6189, 1.383, 1.1919, 1.0458, 0.922, 0.8205, 0.7305, 0.6502, 0.595, 0.5545,
        0.5333, 0.5189, 0.5181, 0.5176, 0.5172, 0.5119,
    )
    private val HE_B = doubleArrayOf(
        0.477, 0.5747, 0.6527, 0.7223, 0.7582, 0.7957, 0.8279, 0.8553, 0.8757, 0.8903,
        0.8997, 0.9073, 0.9122, 0.9171, 0.9217, 0.9267,
    )

    // Schreiner exponential equation for tissue gas update
    private fun schreiner(p0: Double, pA0: Double, pA1: Double, dt: Double, halfTime: Double): Double {
        // k is the decay rate per minute; a 5 min half-time gives k = ln 2 / 5 ≈ 0.1386.
        val k = ln(2.0) / halfTime
        // r is the linear rate of change of inspired pressure over the step. dt must be positive,
        // because dt = 0 divides by zero.
        val r = (pA1 - pA0) / dt
        // With a constant inspired pressure r is 0 and this reduces to pA0 - (pA0 - p0)·e^(-kt),
        // so the tissue closes half the gap after one half-time.
        return pA0 + r * (dt - 1.0 / k) - (pA0 - p0 - r / k) * exp(-k * dt)
    }

    // Inspired partial pressure of an inert/active gas
    private fun alv(pAmb: Double, fGas: Double) = (pAmb - P_H2O) * fGas

    // GF ceiling in bar for one compartment
    private fun compartmentCeilingBar(
        pN2: Double, pHe: Double,
        aN2: Double, bN2: Double, aHe: Double, bHe: Double,
        gf: Double,
    ): Double {
        val pt = pN2 + pHe
        if (pt <= 0.0) return 0.0
        // The mixed a and b values are weighted by each gas's share of the tissue load, so equal
        // N₂ and He loads give the plain average of the coefficients.
        val a = (pN2 * aN2 + pHe * aHe) / pt
        val b = (pN2 * bN2 + pHe * bHe) / pt
        // This solves pt = a·gf + pAmb·(gf/b + 1 - gf) for pAmb. With gf = 1 it reduces to (pt -
        // a)·b.
        val denom = 1.0 - gf + gf / b
        // A ceiling of 0 bar maps to a depth of 0 m, because barToDepth clamps at the surface.
        if (denom <= 0.0) return 0.0
        return (pt - a * gf) / denom
    }

    // Most-restrictive ceiling (bar) across all 16 compartments
    private fun overallCeilingBar(
        pN2: DoubleArray, pHe: DoubleArray, gf: Double,
    ): Double {
        // Starting at 0 lets the result fall below standard surface pressure, as at altitude sites.
        var maxCeil = 0.0
        for (i in 0 until COMPARTMENTS) {
            val c = compartmentCeilingBar(pN2[i], pHe[i],
                N2_A[i], N2_B[i], HE_A[i], HE_B[i], gf)
            if (c > maxCeil) maxCeil = c
        }
        return maxCeil
    }

    private fun depthToBar(depthM: Double, pSurf: Double = P_SURF) = pSurf + depthM * BAR_PER_M
    private fun barToDepth(pBar: Double, pSurf: Double = P_SURF) =
        ((pBar - pSurf) / BAR_PER_M).coerceAtLeast(0.0)

    /**
     * Compute per-sample ceiling depths (metres) for the full dive.
     *
     * @param samples  ordered list of depth samples (seconds, metres)
     * @param gasMixes list of gas mixes; first entry used as bottom gas
     * @param gfLow    Gradient Factor low  (default 0.30)
     * @param gfHigh   Gradient Factor high (default 0.85)
     * @return         DoubleArray parallel to [samples]; value = ceiling depth in metres
     */
    fun computeCeilings(
        samples: List<DiveSample>,
        gasMixes: List<GasMix>,
        gfLow: Double = 0.30,
        gfHigh: Double = 0.85,
        pSurf: Double = P_SURF,
    ): DoubleArray {
        if (samples.isEmpty()) return DoubleArray(0)

        val mix = gasMixes.firstOrNull()
        var he = mix?.helium ?: 0.0
        var o2 = mix?.oxygen ?: 0.21
        // Values above 1 are taken as percentages, so 32 becomes 0.32. A value of exactly 1.0
        // stays a fraction.
        if (he > 1.0) he /= 100.0   // normalise if stored as percentage
        if (o2 > 1.0) o2 /= 100.0
        // Clamped so that O₂ + He above 1 yields 0 N₂ rather than a negative fraction.
        val n2 = (1.0 - o2 - he).coerceAtLeast(0.0)

        val n = samples.size
        // Tissues start saturated at the surface with the N₂ fraction of the dive mix, and with no
        // helium.
        var curN2 = DoubleArray(COMPARTMENTS) { alv(pSurf, n2) }
        var curHe = DoubleArray(COMPARTMENTS) { 0.0 }

        // Pre-compute per-sample tissue loads
        val histN2 = Array(n) { DoubleArray(COMPARTMENTS) }
        val histHe = Array(n) { DoubleArray(COMPARTMENTS) }

        for (i in samples.indices) {
            if (i > 0) {
                val dtMin = (samples[i].time - samples[i - 1].time) / 60.0
                // Duplicate or out-of-order timestamps skip the update, so the tissue loads carry
                // over unchanged.
                if (dtMin > 0.0) {
                    val pPrev = depthToBar(samples[i - 1].depth, pSurf)
                    val pCurr = depthToBar(samples[i].depth, pSurf)
                    val apPrevN2 = alv(pPrev, n2)
                    val apCurrN2 = alv(pCurr, n2)
                    val apPrevHe = alv(pPrev, he)
                    val apCurrHe = alv(pCurr, he)

                    for (j in 0 until COMPARTMENTS) {
                        curN2[j] = schreiner(curN2[j], apPrevN2, apCurrN2, dtMin, N2_HT[j])
                        curHe[j] = schreiner(curHe[j], apPrevHe, apCurrHe, dtMin, HE_HT[j])
                    }
                }
            }
            // Copies are needed because curN2 and curHe keep changing. Without them every history
            // row would alias the final state.
            histN2[i] = curN2.copyOf()
            histHe[i] = curHe.copyOf()
        }

        // Deepest GF-low ceiling over the dive anchors the gradient-factor slope
        var maxHistoryCeilBar = pSurf
        for (i in 0 until n) {
            val c = overallCeilingBar(histN2[i], histHe[i], gfLow)
            if (c > maxHistoryCeilBar) maxHistoryCeilBar = c
        }

        val ceilings = DoubleArray(n)
        for (i in 0 until n) {
            val pTens = depthToBar(samples[i].depth, pSurf)
            val gf = when {
                // The gradient factor is gfLow when no sample ever had a GF-low ceiling below the
                // surface, and at or below that deepest ceiling. Between it and the surface it
                // rises linearly toward gfHigh.
                maxHistoryCeilBar <= pSurf || pTens >= maxHistoryCeilBar -> gfLow
                else ->
                    gfLow + (gfHigh - gfLow) * ((maxHistoryCeilBar - pTens) / (maxHistoryCeilBar - pSurf)).coerceIn(0.0, 1.0)
            }
            ceilings[i] = barToDepth(overallCeilingBar(histN2[i], histHe[i], gf), pSurf)
        }
        return ceilings
    }

    /** Compact summary of a dive's decompression obligation. */
    data class Summary(
        val maxCeilingM: Double,   // maximum ceiling depth in metres (0 = no deco stops needed)
        val decoMinutes: Int,      // minutes spent with a ceiling deeper than 0 m
    )

    fun summarize(
        samples: List<DiveSample>,
        gasMixes: List<GasMix>,
        gfLow: Double = 0.30,
        gfHigh: Double = 0.85,
        pSurf: Double = P_SURF,
    ): Summary? {
        if (samples.isEmpty()) return null
        val ceilings = computeCeilings(samples, gasMixes, gfLow, gfHigh, pSurf)
        /**
         * maxOrNull cannot be null here, because samples is non-empty.
         */
        val maxCeil = ceilings.maxOrNull() ?: 0.0

        // Sum wall-clock time spent with ceiling > 0
        var decoSecs = 0
        for (i in 1 until ceilings.size) {
            if (ceilings[i] > 0.0) {
                // Each interval is counted when the ceiling at its end sample is deeper than 0 m.
                decoSecs += samples[i].time - samples[i - 1].time
            }
        }
        /**
         * Integer division truncates, so 119 s of deco reports 1 minute.
         */
        return Summary(maxCeilingM = maxCeil, decoMinutes = decoSecs / 60)
    }

    data class SurfaceState(
        val tissueGradients: DoubleArray,
        val leadingTissue: Int,
        val surfaceGf: Double,
    )

    /**
     * Simulate tissue state at the surface after the last sample in the dive.
     */
    fun computeSurfaceState(
        samples: List<DiveSample>,
        gasMixes: List<GasMix>,
        pSurf: Double = P_SURF,
    ): SurfaceState? {
        if (samples.isEmpty()) return null

        val mix = gasMixes.firstOrNull()
        var he = mix?.helium ?: 0.0
        var o2 = mix?.oxygen ?: 0.21
        if (he > 1.0) he /= 100.0
        if (o2 > 1.0) o2 /= 100.0
        val n2 = (1.0 - o2 - he).coerceAtLeast(0.0)

        var curN2 = DoubleArray(COMPARTMENTS) { alv(pSurf, n2) }
        var curHe = DoubleArray(COMPARTMENTS) { 0.0 }

        for (i in 1 until samples.size) {
            val dtMin = (samples[i].time - samples[i - 1].time) / 60.0
            if (dtMin <= 0.0) continue
            val pPrev = depthToBar(samples[i - 1].depth, pSurf)
            val pCurr = depthToBar(samples[i].depth, pSurf)
            val apPrevN2 = alv(pPrev, n2)
            val apCurrN2 = alv(pCurr, n2)
            val apPrevHe = alv(pPrev, he)
            val apCurrHe = alv(pCurr, he)
            for (j in 0 until COMPARTMENTS) {
                curN2[j] = schreiner(curN2[j], apPrevN2, apCurrN2, dtMin, N2_HT[j])
                curHe[j] = schreiner(curHe[j], apPrevHe, apCurrHe, dtMin, HE_HT[j])
            }
        }

        val gradients = DoubleArray(COMPARTMENTS) { j ->
            val pt = curN2[j] + curHe[j]
            if (pt <= 0.0) return@DoubleArray 0.0
            val a = (curN2[j] * N2_A[j] + curHe[j] * HE_A[j]) / pt
            val b = (curN2[j] * N2_B[j] + curHe[j] * HE_B[j]) / pt
            // The denominator is the M-value at pSurf minus pSurf. The gradient is the fraction of
            // the allowed supersaturation used: 1.0 means at the M-value, and negative means
            // undersaturated.
            val denom = a + pSurf / b - pSurf
            if (denom > 0.0) (pt - pSurf) / denom else 0.0
        }

        /**
         * maxByOrNull returns the first index among equal maxima, and it is never null with 16
         * compartments.
         */
        val leading = gradients.indices.maxByOrNull { gradients[it] } ?: 0
        /**
         * surfaceGf is clamped at 0, while tissueGradients keeps negative values.
         */
        return SurfaceState(gradients, leading, gradients[leading].coerceAtLeast(0.0))
    }

    /**
     * Compact tissue compartment snapshot for multi-dive chaining.
     * Stores nitrogen and helium partial pressures for all 16 compartments.
     */
    data class TissueSnapshot(
        val pN2: DoubleArray,   // bar — N₂ partial pressure per compartment
        val pHe: DoubleArray,   // bar — He partial pressure per compartment
        val fN2: Double,        // fraction of N₂ in the dive's gas mix
        val fHe: Double,        // fraction of He in the dive's gas mix
        val pSurf: Double,      // bar — surface pressure at the dive site
    ) {
        /** Convert to SurfaceState. */
        fun toSurfaceState(): SurfaceState {
            val gradients = DoubleArray(COMPARTMENTS) { j ->
                val pt = pN2[j] + pHe[j]
                if (pt <= 0.0) return@DoubleArray 0.0
                val a = (pN2[j] * N2_A[j] + pHe[j] * HE_A[j]) / pt
                val b = (pN2[j] * N2_B[j] + pHe[j] * HE_B[j]) / pt
                // Same gradient definition as in computeSurfaceState.
                val denom = a + pSurf / b - pSurf
                if (denom > 0.0) (pt - pSurf) / denom else 0.0
            }
            val leading = gradients.indices.maxByOrNull { gradients[it] } ?: 0
            return SurfaceState(gradients, leading, gradients[leading].coerceAtLeast(0.0))
        }

        /**
         * Advance this snapshot through [minutes] of surface interval breathing [fN2Surface] N₂.
         * Helium washes out; nitrogen drifts toward surface equilibrium.
         * @param fN2Surface N₂ fraction breathed at the surface.
         */
        fun advanceAtSurface(minutes: Double, fN2Surface: Double = 0.7902): TissueSnapshot {
            // Returns the same instance, not a copy, when there is no interval to advance.
            if (minutes <= 0.0) return this
            val apN2Surf = alv(pSurf, fN2Surface)
            // With no inspired helium, He loads decay toward 0. The default 0.7902 N₂ drifts
            // nitrogen toward surface air equilibrium.
            val apHeSurf = alv(pSurf, 0.0)
            val newN2 = DoubleArray(COMPARTMENTS)
            val newHe = DoubleArray(COMPARTMENTS)
            for (i in 0 until COMPARTMENTS) {
                // Equal start and end inspired pressures make this a constant-pressure exposure.
                newN2[i] = schreiner(pN2[i], apN2Surf, apN2Surf, minutes, N2_HT[i])
                newHe[i] = schreiner(pHe[i], apHeSurf, apHeSurf, minutes, HE_HT[i])
            }
            return copy(pN2 = newN2, pHe = newHe)
        }
    }

    /** Simulate tissue state at the surface and return it as a [TissueSnapshot]. */
    fun computeSurfaceSnapshot(
        samples: List<DiveSample>,
        gasMixes: List<GasMix>,
        pSurf: Double = P_SURF,
    ): TissueSnapshot? {
        if (samples.isEmpty()) return null
        val mix = gasMixes.firstOrNull()
        // Uses the same percentage rule as computeCeilings: values above 1 are divided by 100.
        val o2 = (mix?.oxygen ?: 0.21).let { if (it > 1.0) it / 100.0 else it }
        val he = (mix?.helium ?: 0.0).let { if (it > 1.0) it / 100.0 else it }
        val n2 = (1.0 - o2 - he).coerceAtLeast(0.0)

        val pN2 = DoubleArray(COMPARTMENTS) { alv(pSurf, n2) }
        val pHe = DoubleArray(COMPARTMENTS) { 0.0 }

        for (i in 1 until samples.size) {
            val dtMin = (samples[i].time - samples[i - 1].time) / 60.0
            if (dtMin <= 0.0) continue
            val pPrev = depthToBar(samples[i - 1].depth, pSurf)
            val pCurr = depthToBar(samples[i].depth, pSurf)
            for (j in 0 until COMPARTMENTS) {
                pN2[j] = schreiner(pN2[j], alv(pPrev, n2), alv(pCurr, n2), dtMin, N2_HT[j])
                pHe[j] = schreiner(pHe[j], alv(pPrev, he), alv(pCurr, he), dtMin, HE_HT[j])
            }
        }

        return TissueSnapshot(pN2, pHe, n2, he, pSurf)
    }

    /**
     * Advance a previous surface [TissueSnapshot] through a new planned single-depth dive
     * breathing the snapshot's gas mix.
     */
    fun forwardSimulateFromSnapshot(
        snapshot: TissueSnapshot,
        depthM: Double,
        bottomTimeMin: Double,
    ): TissueSnapshot? {
        // O₂ is recovered as whatever fraction N₂ and He leave, clamped to [0, 1].
        val fO2 = (1.0 - snapshot.fN2 - snapshot.fHe).coerceIn(0.0, 1.0)
        return forwardSimulateMultiLevel(depthM, depthM, bottomTimeMin, snapshot, fO2, snapshot.fHe, snapshot.pSurf)
    }

    /** Simulate a planned dive at a single depth; returns a [TissueSnapshot]. */
    fun forwardSimulateToSnapshot(
        depthM: Double,
        bottomTimeMin: Double,
        fO2: Double = 0.21,
        fHe: Double = 0.0,
        pSurf: Double = P_SURF,
    ): TissueSnapshot? = forwardSimulateMultiLevel(depthM, depthM, bottomTimeMin, null, fO2, fHe, pSurf)

    /**
     * Simulate tissue state for a planned dive profile:
     *   0.1 min descent → bottom time × ¼ at peak depth → ¾ at a depth giving the requested average
     *   → ascent at 9 m/min.
     * Returns a [TissueSnapshot], or null if any depth or time is not positive.
     *
     * If [snapshot] is provided, simulation starts from those tissue values instead of
     * equilibrium at surface.
     */
    fun forwardSimulateMultiLevel(
        maxDepthM: Double,
        avgDepthM: Double,
        bottomTimeMin: Double,
        snapshot: TissueSnapshot? = null,
        fO2: Double = 0.21,
        fHe: Double = 0.0,
        pSurf: Double = P_SURF,
    ): TissueSnapshot? {
        if (maxDepthM <= 0.0 || bottomTimeMin <= 0.0 || avgDepthM <= 0.0) return null

        // An average deeper than the maximum is capped at the maximum, which makes the ¾ segment
        // sit at maxDepthM.
        val clampedAvg = avgDepthM.coerceIn(0.0, maxDepthM)
        val fN2Dive  = (1.0 - fO2 - fHe).coerceAtLeast(0.0)

        // Snapshot arrays are copied, so the caller's snapshot is not altered by the loops below.
        val pN2 = snapshot?.pN2?.copyOf() ?: DoubleArray(COMPARTMENTS) { alv(pSurf, fN2Dive) }
        val pHe = snapshot?.pHe?.copyOf() ?: DoubleArray(COMPARTMENTS) { 0.0 }

        val ascentRateM = 9.0
        
        // Depth for the ¾ segment so that the time-weighted average equals the requested average
        val avgBottomDepthM = (clampedAvg - maxDepthM * 0.25) / 0.75
        // An average below maxDepthM/4 goes negative and is clamped to 0 m, so the simulated
        // average then exceeds the requested one.
        val finalAvgDepthM = avgBottomDepthM.coerceAtLeast(0.0)

        val descentMin = 0.1
        val t_max = 0.25 * bottomTimeMin
        val t_avg = 0.75 * bottomTimeMin
        // The ascent starts from the ¾-segment depth, not the peak. For example, 18 m at 9 m/min
        // takes 2 min.
        val ascentMin = finalAvgDepthM / ascentRateM
        
        val pMaxBar = depthToBar(maxDepthM, pSurf)
        val pAvgBar = depthToBar(finalAvgDepthM, pSurf)
        val pSurfBar = depthToBar(0.0, pSurf)
        
        val apN2Max = alv(pMaxBar, fN2Dive)
        val apHeMax = alv(pMaxBar, fHe)
        
        val apN2Avg = alv(pAvgBar, fN2Dive)
        val apHeAvg = alv(pAvgBar, fHe)
        
        val apN2Surf = alv(pSurfBar, fN2Dive)
        val apHeSurf = alv(pSurfBar, fHe)

        for (i in 0 until COMPARTMENTS) {
            // Descent is a linear pressure ramp from the surface to the peak depth over 0.1 min.
            pN2[i] = schreiner(pN2[i], apN2Surf, apN2Max, descentMin, N2_HT[i])
            pHe[i] = schreiner(pHe[i], apHeSurf,  apHeMax,  descentMin, HE_HT[i])
        }
        for (i in 0 until COMPARTMENTS) {
            pN2[i] = schreiner(pN2[i], apN2Max, apN2Max, t_max, N2_HT[i])
            pHe[i] = schreiner(pHe[i], apHeMax,  apHeMax,  t_max, HE_HT[i])
        }
        for (i in 0 until COMPARTMENTS) {
            // The move from the peak to the ¾-segment depth is an instant step with no transit
            // time.
            pN2[i] = schreiner(pN2[i], apN2Avg, apN2Avg, t_avg, N2_HT[i])
            pHe[i] = schreiner(pHe[i], apHeAvg,  apHeAvg,  t_avg, HE_HT[i])
        }
        // A ¾ segment at 0 m leaves no ascent, and schreiner must not be given dt = 0.
        if (ascentMin > 0.0) for (i in 0 until COMPARTMENTS) {
            pN2[i] = schreiner(pN2[i], apN2Avg, apN2Surf, ascentMin, N2_HT[i])
            pHe[i] = schreiner(pHe[i], apHeAvg,  apHeSurf,  ascentMin, HE_HT[i])
        }

        return TissueSnapshot(pN2, pHe, fN2Dive, fHe, pSurf)
    }
}
