/*
 * Sealed result of a planning attempt: a planned order number, an error message, or all four
 * planned.
 */
package com.welvavo

sealed class DashboardPlanDiveResult {
    data class Planned(val order: Int) : DashboardPlanDiveResult()
    data class Invalid(val message: String) : DashboardPlanDiveResult()
    object AllFourPlanned : DashboardPlanDiveResult()
}
