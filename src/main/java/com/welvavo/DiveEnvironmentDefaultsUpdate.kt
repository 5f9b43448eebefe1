/*
 * Fills a briefing dive's environment defaults from marine weather through the view model,
 * returning dives with status LINKED unchanged.
 */
package com.welvavo

internal class DiveEnvironmentDefaultsUpdate(private val model: PreDiveViewModel, private val weather: MarineWeather) : (BriefingDive) -> BriefingDive {
    override fun invoke(dive: BriefingDive): BriefingDive {
        if (dive.status == BriefingDiveStatus.LINKED) {
            return dive
        }
        return model.applyEnvironmentDefaultsToDive(dive, weather)
    }
}
