/*
 * Composable top-bar content for My Dives that turns shared screen state into icon buttons and an
 * overflow menu. Search, AI search and select buttons appear only for the DIVED category, while
 * sync, notifications and the menu appear in every category. Each button's click goes to a small
 * action object built from the same states and view model. The menu is handed the navigation
 * callbacks and the import launcher unchanged.
 */
package com.welvavo

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusManager

/** Actions shown in the My Dives top app bar. */
internal class MyDivesScreenTopBarActions(
    private val notificationViewModel: NotificationViewModel,
    private val category: State<DivesCategory>,
    private val viewModel: MyDivesViewModel,
    private val focusManager: FocusManager,
    private val isAiSearchMode: State<Boolean>,
    private val searchVisible: MutableState<Boolean>,
    private val dives: State<List<DiveLog>>,
    private val isSyncConnected: State<Boolean>,
    private val syncState: State<SyncUiState>,
    private val showNotifications: MutableState<Boolean>,
    private val showMenu: MutableState<Boolean>,
    private val onNavigateToConnect: () -> Unit,
    private val onExportSsrf: () -> Unit,
    private val onNavigateToDiveSites: () -> Unit,
    private val onNavigateToTrips: () -> Unit,
    private val onNavigateToInterviews: () -> Unit,
    private val onNavigateToSettings: () -> Unit,
    private val missingAdjustedFields: List<String>,
    private val importFromFileLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val importMimeTypes: Array<String>,
    private val pendingImportPrompt: MutableState<Boolean>,
    private val onAddManualDive: () -> Unit
) {
    /**
     * Each State is read while composing, so changes to category, dives, sync state or menu flags
     * recompose these buttons.
     */
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Search tools only apply to dives that were actually made
        if (category.value == DivesCategory.DIVED) {
            // The plain and AI toggles get the same four inputs, and both icons read
            // isAiSearchMode, so either button redraws when the mode flips.
            IconButton(onClick = SearchToggleAction(viewModel, focusManager, isAiSearchMode, searchVisible)) {
                SearchIcon(searchVisible, isAiSearchMode)()
            }
            IconButton(onClick = AiSearchToggleAction(viewModel, focusManager, isAiSearchMode, searchVisible)) {
                AiSearchIcon(isAiSearchMode)()
            }
            // With an empty dive list the select button is not shown at all.
            if (dives.value.isNotEmpty()) {
                IconButton(onClick = EnterSelectModeAction(viewModel)) {
                    Icon(Icons.Filled.Checklist, contentDescription = "Select dives")
                }
            }
        }
        // Enabled only when connected and not already syncing; for example, connected while the
        // state is Syncing gives a disabled button.
        IconButton(
            onClick = PerformSyncAction(viewModel),
            enabled = isSyncConnected.value && syncState.value !is SyncUiState.Syncing
        ) {
            MyDivesSyncIcon(isSyncConnected, syncState)
        }
        // remember has no keys, so the action built here keeps the showNotifications passed in at
        // first composition.
        NotificationBadgeIconButton(
            notificationViewModel,
            remember { ShowNotificationsAction(showNotifications) }
        )
        Box {
            // Opening and closing both write the same showMenu state that drives expanded below.
            IconButton(onClick = remember { ShowMenuOpenAction(showMenu) }) {
                MenuIcon()
            }
            DropdownMenu(
                expanded = showMenu.value,
                onDismissRequest = remember { ShowMenuCloseAction(showMenu) }
            ) {
                // showMenu and dives are passed as State objects, so the items read current values
                // when they compose.
                MyDivesMenuItems(
                    onNavigateToConnect,
                    onExportSsrf,
                    onNavigateToDiveSites,
                    onNavigateToTrips,
                    onNavigateToInterviews,
                    onNavigateToSettings,
                    showMenu,
                    missingAdjustedFields,
                    importFromFileLauncher,
                    importMimeTypes,
                    pendingImportPrompt,
                    dives,
                    onAddManualDive
                )
            }
        }
    }
}
