/*
 * Fills a dropdown menu column with the My Dives menu entries. Every entry first closes the menu
 * by setting showMenu to false and then calls the action the caller passed in. Dividers split the
 * entries into four groups: adding dives, moving dive data in and out, the browsing screens, and
 * settings. Import and export are the only entries with extra logic: import depends on
 * missingAdjustedFields, and export depends on the current dive list.
 */
package com.welvavo

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

@Composable
internal fun ColumnScope.MyDivesMenuItems(
    onNavigateToConnect: () -> Unit,
    onExportSsrf: () -> Unit,
    onNavigateToDiveSites: () -> Unit,
    onNavigateToTrips: () -> Unit,
    onNavigateToInterviews: () -> Unit,
    onNavigateToSettings: () -> Unit,
    showMenu: MutableState<Boolean>,
    missingAdjustedFields: List<String>,
    importFromFileLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    importMimeTypes: Array<String>,
    pendingImportPrompt: MutableState<Boolean>,
    dives: State<List<DiveLog>>,
    onAddManualDive: () -> Unit
) {
    DropdownMenuItem(
        text = { Text("Connect Device") },
        onClick = {
            showMenu.value = false
            onNavigateToConnect()
        }
    )
    DropdownMenuItem(
        text = { Text("Add a dive manually") },
        onClick = {
            showMenu.value = false
            onAddManualDive()
        }
    )
    HorizontalDivider()
    // When missingAdjustedFields is empty, import goes straight to the file picker. If it holds
    // even one entry, such as a single field name, the picker is not launched. Instead
    // pendingImportPrompt is set, and the import waits on whatever reacts to that flag.
    DropdownMenuItem(
        text = { Text("Import Dive Data") },
        onClick = {
            showMenu.value = false
            if (missingAdjustedFields.isEmpty()) {
                // importMimeTypes is the input to the launcher's contract, and the launcher's
                // result comes back as a Uri or null.
                importFromFileLauncher.launch(importMimeTypes)
            } else {
                pendingImportPrompt.value = true
            }
        }
    )
    // The enabled flag reads dives.value during composition, so export is greyed out while the
    // list is empty and turns on again once the list has dives.
    DropdownMenuItem(
        text = { Text("Export Dive Data") },
        onClick = {
            showMenu.value = false
            onExportSsrf()
        },
        enabled = dives.value.isNotEmpty()
    )
    HorizontalDivider()
    DropdownMenuItem(
        text = { Text("Dive Sites") },
        onClick = {
            showMenu.value = false
            onNavigateToDiveSites()
        }
    )
    DropdownMenuItem(
        text = { Text("Dive Trips") },
        onClick = {
            showMenu.value = false
            onNavigateToTrips()
        }
    )
    DropdownMenuItem(
        text = { Text("Interviews") },
        onClick = {
            showMenu.value = false
            onNavigateToInterviews()
        }
    )
    HorizontalDivider()
    DropdownMenuItem(
        text = { Text("Settings") },
        onClick = {
            showMenu.value = false
            onNavigateToSettings()
        }
    )
}
