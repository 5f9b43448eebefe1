package com.welvavo

/**
 * All nine header environment fields are overwritten together. A null argument clears that field
 * rather than keeping the day's earlier value, so pass every reading at once.
 */
internal class BriefingHeaderEnvironmentUpdate(private val waveHeightM: Double?, private val waveDirectionDeg: Double?, private val currentVelocityMs: Double?, private val currentDirectionDeg: Double?, private val windSpeedKt: Double?, private val windGustKt: Double?, private val windDirectionDeg: Double?, private val waterTempC: Double?, private val airTempC: Double?) : (BriefingDay) -> BriefingDay {
    override fun invoke(day: BriefingDay): BriefingDay {
        return day.copy(headerWaveHeightM = waveHeightM, headerWaveDirectionDeg = waveDirectionDeg, headerCurrentVelocityMs = currentVelocityMs, headerCurrentDirectionDeg = currentDirectionDeg, headerWindSpeedKt = windSpeedKt, headerWindGustKt = windGustKt, headerWindDirectionDeg = windDirectionDeg, headerWaterTempC = waterTempC, headerAirTempC = airTempC)
    }
}
