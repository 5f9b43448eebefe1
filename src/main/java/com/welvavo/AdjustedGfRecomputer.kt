/*
 * Recomputes one dive's Adjusted GF from the diver profile, optional trip and risk settings. The
 * mode decides whether the dive's recorded hydration snapshot reaches SurfaceRiskEngine. The
 * result is written onto a copy of the dive with a context label, status and a freshly built
 * biometrics snapshot.
 */
package com.welvavo

/**
 * Single-dive Adjusted GF recompute helper.
 */
object AdjustedGfRecomputer {

    /**
     * True when the recorded snapshot carries both alcohol and caffeine values.
     */
    fun hasHydrationAlcoholCaffeineSnapshot(dive: DiveLog): Boolean =
        dive.hydrationSnapshot != null &&
            dive.hydrationSnapshot.alcoholUnitsLast12h != null &&
            dive.hydrationSnapshot.caffeineServingsLast8h != null

    /**
     * @return updated dive, or null when the risk engine yields no result.
     */
    fun recompute(
        dive: DiveLog,
        profile: DiverProfile,
        trip: DiveTrip? = null,
        settings: RiskFactorSettings = RiskFactorSettings.DEFAULT,
        mode: AdjustedGfRecomputeMode = AdjustedGfRecomputeMode.BIOMETRICS_ONLY,
    ): DiveLog? {
        // BIOMETRICS_ONLY drops the snapshot even when the dive has one.
        val snapshot = when (mode) {
            AdjustedGfRecomputeMode.INCLUDE_SNAPSHOT_FACTORS -> dive.hydrationSnapshot
            AdjustedGfRecomputeMode.BIOMETRICS_ONLY -> null
        }
        // Missing snapshot fields become 0.0, so a snapshot holding only caffeine still builds a
        // context and gets the BIOMETRICS_PLUS_SNAPSHOT label.
        val context = snapshot?.let {
            SurfaceRiskEngine.PreDiveRiskContext(
                hydrationDeficitMl = it.hydrationDeficitMl ?: 0.0,
                alcoholUnitsLast12h = it.alcoholUnitsLast12h ?: 0.0,
                caffeineServingsLast8h = it.caffeineServingsLast8h ?: 0.0,
            )
        }
        val label = if (context == null) AdjustedGfContext.BIOMETRICS_ONLY else AdjustedGfContext.BIOMETRICS_PLUS_SNAPSHOT
        val result = SurfaceRiskEngine.compute(dive, profile, trip, settings, context)
            ?: return null
        // When the profile isn't valid for Adjusted GF, the raw surface GF stands in as the
        // adjusted value, the status comes from levelOf on that value, and the dive is flagged
        // incomplete.
        val validForGf = profile.isValidForAdjustedGf(trip)
        val adjusted = if (validForGf) result.personalizedRisk else result.surfaceGf
        val status = if (validForGf) {
            result.status.name
        } else {
            SurfaceRiskEngine.levelOf(result.surfaceGf).name
        }
        val biometricsSnapshot = DiveContextSnapshotBuilders.buildBiometricsSnapshot(
            diveDateTime = dive.datetime,
            profile = profile,
            trip = trip,
        )
        return dive.copy(
            dssgRaw = result.surfaceGf,
            dssgAdjusted = adjusted,
            dssgStatus = status,
            adjustedGfContext = label,
            adjustedGfIncomplete = !validForGf,
            biometricsSnapshot = biometricsSnapshot,
        )
    }
}
