package com.welvavo

/**
 * The result of the user's selection in the map picker screen.
 *
 * @property latitude Latitude in decimal degrees.
 * @property longitude Longitude in decimal degrees.
 * @property siteName Human-readable location label associated with the selection.
 * @property briefingDayId ID of the briefing day linked to this selection, or null.
 * @property briefingDiveId ID of the briefing mission linked to this selection, or null.
 * @property plannedBuddy Optional buddy name associated with the selection.
 * @property plannedWorkload Optional planned workload.
 * @property plannedThermalComfort Optional planned thermal comfort.
 */
internal data class PickerSelection(
    val latitude: Double,
    val longitude: Double,
    val siteName: String?,
    val briefingDayId: String? = null,
    val briefingDiveId: String? = null,
    val plannedBuddy: String? = null,
    val plannedWorkload: Workload? = null,
    val plannedThermalComfort: ThermalComfort? = null,
)
