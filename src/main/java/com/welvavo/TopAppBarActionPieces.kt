/*
 * Small composables for the dashboard's top app bar. Each dive-computer status variant gets a
 * tooltip composable and an icon composable, and the icons pass taps to an onClick from the
 * caller, except the scanning spinner, whose button ignores them. The Action classes are function
 * objects over a MutableState<Boolean> shared with the caller, so using one as a click handler
 * sets, clears or flips the flag behind the menu, notifications or sync confirmation. Every
 * tooltip draws through the private TooltipText, so they share one style.
 */
package com.welvavo

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Help
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.NewReleases
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.Wallet
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Pieces of the dashboard's TopAppBarActions: the dive-computer status icon and tooltip per
// ComputerCheckState, the sync button's icon and the overflow menu.

@Composable
internal fun ScanningTooltipText(text: String) {
    // No text is built from the scanning state; the caller's string is shown as is.
    TooltipText(text)
}

@Composable
internal fun ScanningComputerIcon(state: ComputerCheckState.Scanning) {
    // The empty onClick makes taps do nothing while scanning, yet IconButton still gives the
    // spinner a button-sized slot.
    IconButton(onClick = {}) {
        // 20dp with a 2dp stroke, the same spinner SyncStatusIcon shows while syncing.
        CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
    }
}

@Composable
internal fun NewDivesFoundTooltip(state: ComputerCheckState.NewDivesFound) {
    // With count 3 and deviceName A this reads "3 new dive(s) on A — tap to download"; one string
    // covers singular and plural.
    TooltipText("${state.count} new dive(s) on ${state.deviceName} — tap to download")
}

@Composable
internal fun NewDivesFoundIcon(state: ComputerCheckState.NewDivesFound, onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        // The spoken description carries the count as well; the tint is a fixed colour, not one
        // from the theme.
        Icon(Icons.Filled.NewReleases, contentDescription = "${state.count} new dives", tint = Color(0xFFFFA000))
    }
}

@Composable
internal fun DeviceNotFoundTooltip() {
    TooltipText("Dive computer not found — tap to check again")
}

@Composable
internal fun DeviceNotFoundIcon(onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        // The error tint comes from the current colour scheme, so it follows theme changes.
        Icon(Icons.Filled.SearchOff, contentDescription = "Dive computer not found", tint = MaterialTheme.colorScheme.error)
    }
}

@Composable
internal fun UpToDateTooltip() {
    TooltipText("All dives downloaded — tap to check again")
}

@Composable
internal fun UpToDateIcon(onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(Icons.Filled.CheckCircle, contentDescription = "Dives up to date", tint = Color(0xFF43A047))
    }
}

@Composable
internal fun NoComputerSavedTooltip() {
    TooltipText("No dive computer saved — tap to connect one")
}

@Composable
internal fun NoComputerSavedIcon(onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        // No tint is given, so Icon uses the surrounding content colour.
        Icon(Icons.Filled.PhoneAndroid, contentDescription = "Connect a dive computer")
    }
}

@Composable
internal fun UnknownComputerTooltip() {
    TooltipText("Tap to check your dive computer for new dives")
}

@Composable
internal fun UnknownComputerIcon(onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(Icons.Filled.Help, contentDescription = "Check dive computer")
    }
}

/**
 * A class usable anywhere a () -> Unit is expected; it only sets the flag to true, so clearing it
 * falls to other code holding the same MutableState.
 */
internal class OpenSyncConfirmAction(private val showSyncConfirm: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showSyncConfirm.value = true
    }
}

@Composable
internal fun SyncStatusIcon(isSyncConnected: State<Boolean>, isSyncing: State<Boolean>) {
    // isSyncing is checked first, so syncing without a connection still shows the spinner; only
    // when idle does the connection pick Sync or CloudOff.
    when {
        isSyncing.value -> CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
        isSyncConnected.value -> Icon(Icons.Filled.Sync, contentDescription = "Sync now", tint = MaterialTheme.colorScheme.primary)
        else -> Icon(Icons.Filled.CloudOff, contentDescription = "Cloud offline")
    }
}

/**
 * Flips the flag on each call, so two calls in a row leave it where it started.
 */
internal class ToggleNotificationsAction(private val showNotifications: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showNotifications.value = !showNotifications.value
    }
}

internal class OpenMenuAction(private val showMenu: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showMenu.value = true
    }
}

/**
 * Pairs with OpenMenuAction on the same state; calling it on a closed menu changes nothing.
 */
internal class CloseMenuAction(private val showMenu: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
    }
}

@Composable
internal fun MoreOptionsIcon() {
    Icon(Icons.Filled.MoreVert, contentDescription = "More options")
}

@Composable
internal fun MenuItems(
    onNavigateToCertifications: () -> Unit,
    onNavigateToSettings: () -> Unit,
    showMenu: MutableState<Boolean>,
) {
    // Each item clears showMenu before calling its navigation callback, so the dropdown is already
    // dismissed when navigation runs.
    DropdownMenuItem(
        text = { Text("Certifications") },
        leadingIcon = { Icon(Icons.Filled.Wallet, contentDescription = null) },
        onClick = {
            showMenu.value = false
            onNavigateToCertifications()
        },
    )
    DropdownMenuItem(
        text = { Text("Settings") },
        leadingIcon = { Icon(Icons.Filled.Settings, contentDescription = null) },
        onClick = {
            showMenu.value = false
            onNavigateToSettings()
        },
    )
}

@Composable
private fun TooltipText(text: String) {
    // inverseSurface with inverseOnSurface gives a box that contrasts with regular surface
    // colours.
    Surface(shape = MaterialTheme.shapes.small, color = MaterialTheme.colorScheme.inverseSurface) {
        Text(text, modifier = Modifier.padding(8.dp), color = MaterialTheme.colorScheme.inverseOnSurface)
    }
}
