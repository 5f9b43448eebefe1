package com.welvavo

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavHostController

/**
 * Route "ai": hands the AI view model the context the other screens hold (dives, trips, diver
 * profile, equipment, debriefings, recorded briefing sites, active briefing), then shows the chat.
 */
@Composable
internal fun AiRoute(
    aiViewModel: AiViewModel,
    myDivesViewModel: MyDivesViewModel,
    settingsViewModel: SettingsViewModel,
    interviewViewModel: InterviewViewModel,
    preDiveViewModel: PreDiveViewModel,
    notificationViewModel: NotificationViewModel,
    innerPadding: PaddingValues,
    navController: NavHostController,
) {
    val dives by myDivesViewModel.dives.collectAsState()
    val trips by myDivesViewModel.trips.collectAsState()
    val profile by settingsViewModel.diverProfile.collectAsState()
    val equipment by settingsViewModel.equipment.collectAsState()
    val interviews by interviewViewModel.interviews.collectAsState()
    val briefingSites by preDiveViewModel.briefingRecordedSites.collectAsState()
    val activeBriefing by preDiveViewModel.activeBriefing.collectAsState()
    LaunchedEffect(dives) { aiViewModel.setAllDives(dives) }
    LaunchedEffect(trips) { aiViewModel.setAllTrips(trips) }
    LaunchedEffect(profile) { aiViewModel.setDiverProfile(profile) }
    LaunchedEffect(equipment) { aiViewModel.setAllEquipment(equipment) }
    LaunchedEffect(interviews) { aiViewModel.setAllInterviews(interviews) }
    LaunchedEffect(briefingSites) { aiViewModel.setBriefingCoordinates(briefingSites) }
    LaunchedEffect(activeBriefing) { aiViewModel.setActiveBriefing(activeBriefing) }
    AiScreen(aiViewModel, notificationViewModel, innerPadding, EquipmentSettingsNavigator(navController))
}
