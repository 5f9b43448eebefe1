/*
 * Suspending callable that asks the view model to update the marine-conditions target from a
 * nullable planned dive and a prefill location.
 */
package com.welvavo

class UpdateMarineConditionsAction(
    private val viewModel: DashboardViewModel,
    private val selectedPlannedDive: com.welvavo.BriefingDive?,
    private val prefillLocation: String,
) {

    suspend operator fun invoke() =
        viewModel.updateMarineConditionsTarget(selectedPlannedDive, prefillLocation)
}
