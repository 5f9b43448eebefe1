package com.welvavo

import android.app.Application
import com.welvavo.profileanalysis.DiveProfileAnalysisEngine
import com.welvavo.profileanalysis.FindingType
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import kotlin.math.pow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EnginesTest {

    /** 0 m at t=0, [depth] reached after 60 s, held until [bottomMin] minutes, samples every 10 s. */
    private fun squareDive(depth: Double, bottomMin: Int): List<DiveSample> =
        (0..bottomMin * 6).map { i -> DiveSample(time = i * 10, depth = if (i < 6) depth * i / 6 else depth) }

    @Test
    fun buhlmannCeilingGrowsWithDepthAndPlannedRiskStaysFinite() {
        // With GF 100/100 the ceiling is (pt - a)·b. After 30 min at 18 m the fastest tissues hold
        // about 2.17 bar N2, giving ceilings near 0.56-0.75 bar, under the surface: no stop.
        val air = listOf(GasMix())
        val shallow = BuhlmannModel.summarize(squareDive(18.0, 30), air, 1.0, 1.0)!!
        assertEquals(0.0, shallow.maxCeilingM, 0.0)
        assertEquals(0, shallow.decoMinutes)
        // At 40 m the 8-12.5 min tissues reach about 3.3-3.7 bar: ceilings near 1.77 bar, ~7.5 m.
        val deep = BuhlmannModel.summarize(squareDive(40.0, 30), air, 1.0, 1.0)!!
        assertTrue(deep.maxCeilingM > 3.0 && deep.maxCeilingM < 12.0)
        assertTrue(deep.decoMinutes > 0)

        // Average depth = max/4 puts the 3/4 segment at 0 m, so there is no ascent leg to simulate.
        val profile = DiverProfile()
        val quarter = SurfaceRiskEngine.simulate(40.0, 10.0, 30.0, profile)!!
        assertTrue(quarter.personalizedRisk.isFinite() && quarter.personalizedRisk > 0.0)
        val light = SurfaceRiskEngine.simulate(12.0, 10.0, 30.0, profile)!!
        val heavy = SurfaceRiskEngine.simulate(30.0, 25.0, 30.0, profile)!!
        assertTrue(heavy.surfaceGf > light.surfaceGf)
    }

    @Test
    fun surfaceRiskAppliesPenaltiesAndThresholds() {
        // risk = base × (1 + Σ penalties); default female 0.05, smoking 0.07, PFO 0.12.
        val profile = DiverProfile(biologicalSex = BiologicalSex.FEMALE, smokingStatus = SmokingStatus.YES)
        val (r1, l1) = SurfaceRiskEngine.adjustStoredRaw(0.60, profile)
        assertEquals(0.60 * 1.12, r1, 1e-9)
        assertEquals(SurfaceRiskEngine.RiskLevel.MODERATE, l1)
        val withPfo = profile.copy(pfoStatus = PfoStatus.YES)
        val (r2, l2) = SurfaceRiskEngine.adjustStoredRaw(0.60, withPfo)
        assertEquals(0.744, r2, 1e-9)
        assertEquals(SurfaceRiskEngine.RiskLevel.MODERATE, l2)
        // A 700 ml hydration deficit is over 600 ml: moderate penalty 0.06, 0.6 × 1.30 = 0.78.
        val (r3, l3) = SurfaceRiskEngine.adjustStoredRaw(
            0.60, withPfo, preDiveContext = SurfaceRiskEngine.PreDiveRiskContext(hydrationDeficitMl = 700.0)
        )
        assertEquals(0.78, r3, 1e-9)
        assertEquals(SurfaceRiskEngine.RiskLevel.HIGH, l3)
    }

    @Test
    fun hydrationSummaryTrajectoryAndReadiness() {
        // 80 kg at 180 cm (BMI 24.7): 80 × 35 = 2800 + 2 h diving × 500 + 2 h heat × 250 = 4300 ml.
        val profile = DiverProfile(weightKg = 80.0, heightCm = 180.0)
        val s = HydrationDomain.summarize(profile, null, totalBottomMinutes = 120, heatExposureHours = 2.0, consumedMl = 1000.0)!!
        assertEquals(4300.0, s.contextualTargetMl, 1e-9)
        assertEquals(3300.0, s.remainingMl, 1e-9)
        assertEquals(23, s.completionPercent)
        assertEquals(18, s.targetGlasses)
        assertEquals(4, s.consumedGlasses)
        assertFalse(s.bmiAdjusted)
        // BMI 34.6 caps the weight at 25 × 1.7² = 72.25 kg.
        val capped = HydrationDomain.summarize(DiverProfile(weightKg = 100.0, heightCm = 170.0))!!
        assertEquals(72.25 * 35.0, capped.baselineMl, 1e-9)
        assertTrue(capped.bmiAdjusted)
        assertNull(HydrationDomain.summarize(DiverProfile()))

        // 14:00 is 8 of 16 awake hours: 1600 ml expected, 1000 ml drunk is 0.625, behind.
        val t = HydrationDomain.computeTrajectory(3200.0, 1000.0, LocalTime.of(14, 0))
        assertEquals(1600.0, t.expectedByNowMl, 1e-9)
        assertEquals(HydrationTrajectoryStatus.BEHIND, t.trajectoryStatus)
        // On pace, but 2 alcohol units and 1 coffee add 650 ml: over 600, not ready.
        val r = HydrationDomain.computeReadinessForNextDive(3200.0, 1600.0, LocalTime.of(14, 0), LocalTime.of(14, 0), 2.0, 1.0)
        assertEquals(650.0, r.nextDiveCatchUpMl, 1e-9)
        assertEquals(HydrationReadinessStatus.NOT_READY, r.nextDiveStatus)
    }

    @Test
    fun oxygenToxicityAccumulatesCnsAndOtu() {
        // EAN32 at 30 m: PO2 = 0.32 × 4 = 1.28 bar, NOAA row 1.2 (210 min).
        val dive = BriefingDive(maxDepthM = "30", timeMin = "30", o2Percent = "32")
        val results = OxygenToxicityEngine.compute(
            listOf(dive, BriefingDive(maxDepthM = "", timeMin = "20"), dive.copy(surfaceIntervalMin = "90"))
        )
        val cns = 30.0 / 210.0 * 100.0
        val otu = 30.0 * (1.28 / 0.5 - 1.0).pow(0.833)
        val first = results[0]!!
        assertEquals(1.28, first.po2Bar, 1e-9)
        assertEquals(cns, first.cnsAddedPercent, 1e-9)
        assertEquals(otu, first.otuAdded, 1e-9)
        assertNull(results[1])
        // A 90 min interval halves the carried CNS before the second dive adds its own.
        val third = results[2]!!
        assertEquals(cns / 2 + cns, third.cnsAfterDive, 1e-9)
        assertEquals(2 * otu, third.cumulativeOtu, 1e-9)
        assertFalse(third.po2Warning || third.cnsWarning)
    }

    @Test
    fun profileAnalysisDetectsSafetyStopOrItsAbsence() {
        // 20 min at 18 m, ascent at about 9 m/min to 5 m, 4 min there, then up to the surface.
        val bottom = squareDive(18.0, 20)
        val ascent = (1..9).map { DiveSample(1200 + it * 10, 18.0 - it * 13.0 / 9) }
        val stop = (1..24).map { DiveSample(1290 + it * 10, 5.0) }
        val up = (1..5).map { DiveSample(1530 + it * 10, 5.0 - it) }
        val withStop = DiveProfileAnalysisEngine.analyze("a", bottom + ascent + stop + up)!!
        assertTrue(withStop.findings.any { it.type == FindingType.SAFETY_STOP_COMPLETE })

        val direct = (1..18).map { DiveSample(1200 + it * 10, 18.0 - it) }
        val noStop = DiveProfileAnalysisEngine.analyze("b", bottom + direct)!!
        assertTrue(noStop.findings.any { it.type == FindingType.SAFETY_STOP_MISSING })
    }

    @Test
    fun adjustedGfRecomputeWritesRiskFields() {
        val samples = squareDive(30.0, 25) + (1..30).map { DiveSample(1500 + it * 10, 30.0 - it) }
        val dive = DiveLog(id = "d", datetime = "2024-06-01T10:00:00", samples = samples, gasMixes = listOf(GasMix()))
        val born = LocalDate.of(1995, 1, 1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // Age 29, BMI 20.8: only the female penalty (0.05) applies.
        val profile = DiverProfile(birthDate = born, heightCm = 170.0, weightKg = 60.0, biologicalSex = BiologicalSex.FEMALE)
        val valid = AdjustedGfRecomputer.recompute(dive, profile)!!
        val raw = valid.dssgRaw!!
        assertTrue(raw > 0.0)
        assertEquals(raw * 1.05, valid.dssgAdjusted!!, 1e-9)
        assertEquals(SurfaceRiskEngine.levelOf(raw * 1.05).name, valid.dssgStatus)
        assertFalse(valid.adjustedGfIncomplete)
        assertEquals(AdjustedGfContext.BIOMETRICS_ONLY, valid.adjustedGfContext)
        assertEquals(29, valid.biometricsSnapshot?.ageAtDiveYears)

        // Without a birth date the profile is incomplete: the raw GF stands as the adjusted value.
        val incomplete = AdjustedGfRecomputer.recompute(dive, profile.copy(birthDate = null))!!
        assertEquals(raw, incomplete.dssgAdjusted!!, 1e-9)
        assertTrue(incomplete.adjustedGfIncomplete)

        // The recorded snapshot's 3 alcohol units add 0.08.
        val snap = dive.copy(hydrationSnapshot = DiveHydrationSnapshot(alcoholUnitsLast12h = 3.0))
        val withSnap = AdjustedGfRecomputer.recompute(snap, profile, mode = AdjustedGfRecomputeMode.INCLUDE_SNAPSHOT_FACTORS)
        assertNotNull(withSnap)
        assertEquals(raw * 1.13, withSnap!!.dssgAdjusted!!, 1e-9)
        assertEquals(AdjustedGfContext.BIOMETRICS_PLUS_SNAPSHOT, withSnap.adjustedGfContext)
    }
}
