/*
 * Draws the top bar's action row: a dive-computer status icon with a tooltip picked from
 * ComputerCheckState, a sync button, a notification badge button and an overflow menu. Whether the
 * sync confirmation, the notification panel and the menu are shown lives in MutableState flags
 * passed in by the caller. The actions built here receive those flags, and the hosting screen
 * reacts to the values. The sync button reads isSyncing to enable or disable itself, and the sync
 * icon reads both sync states.
 */
package com.welvavo

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.IconButton
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment

class TopAppBarActions(
    private val computerCheckState: ComputerCheckState,
    private val notificationViewModel: NotificationViewModel,
    private val onComputerIconTap: () -> Unit,
    private val showSyncConfirm: MutableState<Boolean>,
    private val isSyncing: State<Boolean>,
    private val isSyncConnected: State<Boolean>,
    private val showNotifications: MutableState<Boolean>,
    private val showMenu: MutableState<Boolean>,
    private val onNavigateToCertifications: () -> Unit,
    private val onNavigateToSettings: () -> Unit,
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(rowScope: RowScope) {
        // Each branch pairs a matching tooltip with an icon, and Scanning is the only branch whose
        // icon is not handed onComputerIconTap.
        when (val state = computerCheckState) {
            is ComputerCheckState.Scanning -> {
                // The count is shown only when it is positive, so 3 gives "Found 3 new dive(s) so
                // far", while 0 falls back to the searching text.
                val tooltipText = if (state.newDivesFoundSoFar > 0)
                    "Found ${state.newDivesFoundSoFar} new dive(s) so far — still scanning…"
                else
                    "Looking for your dive computer…"
                // Each branch calls rememberTooltipState at its own position, so a change of state
                // gives the new branch its own tooltip state instead of reusing the old one.
                TooltipBox(
                    positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider(),
                    tooltip = { ScanningTooltipText(tooltipText) },
                    state = rememberTooltipState(),
                ) {
                    ScanningComputerIcon(state)
                }
            }
            is ComputerCheckState.NewDivesFound -> {
                TooltipBox(
                    positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider(),
                    tooltip = { NewDivesFoundTooltip(state) },
                    state = rememberTooltipState(),
                ) {
                    NewDivesFoundIcon(state, onComputerIconTap)
                }
            }
            is ComputerCheckState.DeviceNotFound -> {
                TooltipBox(
                    positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider(),
                    tooltip = { DeviceNotFoundTooltip() },
                    state = rememberTooltipState(),
                ) {
                    DeviceNotFoundIcon(onComputerIconTap)
                }
            }
            is ComputerCheckState.UpToDate -> {
                TooltipBox(
                    positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider(),
                    tooltip = { UpToDateTooltip() },
                    state = rememberTooltipState(),
                ) {
                    UpToDateIcon(onComputerIconTap)
                }
            }
            is ComputerCheckState.NoComputerSaved -> {
                TooltipBox(
                    positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider(),
                    tooltip = { NoComputerSavedTooltip() },
                    state = rememberTooltipState(),
                ) {
                    NoComputerSavedIcon(onComputerIconTap)
                }
            }
            else -> {
                TooltipBox(
                    positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider(),
                    tooltip = { UnknownComputerTooltip() },
                    state = rememberTooltipState(),
                ) {
                    UnknownComputerIcon(onComputerIconTap)
                }
            }
        }
        IconButton(
            onClick = remember { OpenSyncConfirmAction(showSyncConfirm) },
            enabled = !isSyncing.value,
        ) {
            SyncStatusIcon(isSyncConnected, isSyncing)
        }
        NotificationBadgeIconButton(
            notificationViewModel = notificationViewModel,
            onClick = remember { ToggleNotificationsAction(showNotifications) },
        )
        // The Box wraps the button and the dropdown together, so the menu is laid out relative to
        // the more-options button.
        Box(contentAlignment = Alignment.TopStart) {
            IconButton(onClick = remember { OpenMenuAction(showMenu) }) {
                MoreOptionsIcon()
            }
            DropdownMenu(
                expanded = showMenu.value,
                onDismissRequest = remember { CloseMenuAction(showMenu) }
            ) {
                // MenuItems also receives showMenu, the same flag that the button and dismiss
                // actions share.
                MenuItems(
                    onNavigateToCertifications = onNavigateToCertifications,
                    onNavigateToSettings = onNavigateToSettings,
                    showMenu = showMenu
                )
            }
        }
    }
}
