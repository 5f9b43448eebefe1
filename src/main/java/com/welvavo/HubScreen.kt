/*
 * HubRoute wraps the nav controller in a navigator that opens an equipment settings route single
 * top, then hands it to HubScreen. HubScreen renders the hub view model's state: a search field
 * that reports each edit back to the view model, a spinner or an empty message, and the list of
 * sites. The notification bell sets a local flag. While that flag is true a notification dialog is
 * shown, and it receives the equipment callback and the flag.
 */
package com.welvavo

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

/**
 * Route "hub": the community dive sites the app holds, searchable by name or country.
 */
@Composable
internal fun HubRoute(
    hubViewModel: HubViewModel,
    notificationViewModel: NotificationViewModel,
    innerPadding: PaddingValues,
    navController: NavHostController,
) {
    HubScreen(hubViewModel, notificationViewModel, HubEquipmentNavigator(navController), innerPadding)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun HubScreen(
    hubViewModel: HubViewModel,
    notificationViewModel: NotificationViewModel,
    onOpenEquipment: (String) -> Unit,
    innerPadding: PaddingValues,
) {
    // collectAsState recomposes the screen each time the view model emits a new uiState.
    val state by hubViewModel.uiState.collectAsState()
    // The view model outlives the tab; sites a sync stored since are read when the Hub opens.
    LaunchedEffect(Unit) { hubViewModel.refresh() }
    // Plain remember, so an open notification dialog is not restored after a configuration change.
    val showNotifications = remember { mutableStateOf(false) }
    Scaffold(
        modifier = Modifier.padding(innerPadding),
        topBar = {
            TopAppBar(
                title = { Text("Hub") },
                actions = { NotificationBadgeIconButton(notificationViewModel) { showNotifications.value = true } },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The field's text comes from state.searchQuery, so it shows whatever the view model
            // stores after setSearchQuery.
            OutlinedTextField(
                value = state.searchQuery,
                onValueChange = hubViewModel::setSearchQuery,
                label = { Text("Search by name or country") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(12.dp),
            )
            // The empty message is checked only when not loading; the list below is composed in
            // every case, even when it has no sites.
            if (state.loading) {
                CircularProgressIndicator(Modifier.padding(16.dp))
            } else if (state.sites.isEmpty()) {
                Text("No community dive sites", Modifier.padding(16.dp))
            }
            LazyColumn(Modifier.fillMaxSize()) {
                items(state.sites) { site ->
                    ListItem(
                        headlineContent = { Text(site.name) },
                        supportingContent = {
                            Text(listOfNotNull(site.country, "%.5f, %.5f".format(site.latitude, site.longitude)).joinToString(" · "))
                        },
                    )
                }
            }
        }
    }
    // The dialog sits outside the Scaffold and is drawn only while the flag is true.
    if (showNotifications.value) {
        NotificationDialog(notificationViewModel, MyDivesEquipmentClick(onOpenEquipment, showNotifications),
            MyDivesDismissNotifications(showNotifications))
    }
}
