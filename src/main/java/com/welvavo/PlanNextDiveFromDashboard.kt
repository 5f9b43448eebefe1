/*
 * Callable wrapper that hands a dive-planning request to the dashboard view model unchanged and
 * returns its result; being suspend, it must be called from a coroutine.
 */
package com.welvavo

import java.time.LocalDateTime

class PlanNextDiveFromDashboard(
    private val viewModel: DashboardViewModel
) {
    suspend operator fun invoke(
        sourceSiteId: String,
        targetSiteId: String,
        accessBoatId: String?,
        plannedAt: LocalDateTime
    ): DashboardPlanDiveResult = viewModel.planNextDiveFromDashboard(
        sourceSiteId,
        targetSiteId,
        accessBoatId,
        plannedAt
    )
}
