/*
 * Builds the items of the screen's actions dropdown: a disabled "Agent" header, one item per
 * AiScreenAgent entry, a divider, then "Change model" and "API key". The class keeps no state of
 * its own and only writes to the MutableState flags the caller passes in, which the caller reads
 * to show the menu and dialogs. Every clickable item closes the menu by clearing showActionsMenu.
 * An agent item first hands its agent to the view model.
 */
package com.welvavo

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.welvavo.ai.AiScreenAgent

internal class AgentMenuContent(
    private val viewModel: AiViewModel,
    private val showActionsMenu: MutableState<Boolean>,
    private val showChangeModelDialog: MutableState<Boolean>,
    private val showApiKeyEditor: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(dropdownMenuScope: ColumnScope) {
        // Disabled header item above the agent list
        DropdownMenuItem(
            text = { Text("Agent") },
            onClick = { },
            enabled = false,
        )
        // Agent items appear in the enum's declaration order, so adding an entry adds a menu item
        // with no other change.
        AiScreenAgent.entries.forEach { agent ->
            DropdownMenuItem(
                text = {
                    // e.g. DIVE_PLANNER -> "Dive planner"
                    val label = agent.name.lowercase().replace('_', ' ')
                    Text(label.replaceFirstChar { it.titlecase() })
                },
                onClick = {
                    viewModel.setActiveAgent(agent)
                    showActionsMenu.value = false
                },
            )
        }
        HorizontalDivider()
        DropdownMenuItem(
            text = { Text("Change model") },
            onClick = remember {
                {
                    showActionsMenu.value = false
                    showChangeModelDialog.value = true
                }
            },
        )
        DropdownMenuItem(
            text = { Text("API key") },
            onClick = remember {
                {
                    showActionsMenu.value = false
                    // Clearing the model dialog flag keeps the key editor from opening alongside
                    // it.
                    showChangeModelDialog.value = false
                    showApiKeyEditor.value = true
                }
            },
        )
    }
}
