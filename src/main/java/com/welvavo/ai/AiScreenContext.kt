/*
 * Bundles a query with all the data an AI screen request may draw on. Only the profile and the
 * active briefing may be absent. The dives come as two lists, one for the current context and one
 * for all dives.
 */
package com.welvavo.ai

import com.welvavo.BriefingDay
import com.welvavo.DiveLog
import com.welvavo.DiveTrip
import com.welvavo.DiverProfile
import com.welvavo.Equipment
import com.welvavo.PostDiveInterview
import com.welvavo.SyncedDiveSite

data class AiScreenContext(
    val query: String,
    val contextDives: List<DiveLog>,
    val allDives: List<DiveLog>,
    val profile: DiverProfile?,
    val trips: List<DiveTrip>,
    val interviews: List<PostDiveInterview>,
    val briefingCoords: List<SyncedDiveSite>,
    val activeBriefing: BriefingDay?,
    val equipment: List<Equipment>
)
