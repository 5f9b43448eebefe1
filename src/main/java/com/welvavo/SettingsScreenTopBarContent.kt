/*
 * Fills the settings top bar actions row with an optional Save button and a notification badge
 * button. Save sends the local risk factor settings to the view model. The badge button sets
 * showNotifications to true.
 */
package com.welvavo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class SettingsScreenTopBarContent(
    private val notificationViewModel: NotificationViewModel,
    private val isDirty: State<Boolean>,
    private val viewModel: SettingsViewModel,
    private val localRiskFactorSettings: MutableState<RiskFactorSettings>,
    private val showNotifications: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(
        rowScope: RowScope,
    ) {
        // The save button only appears while there are unsaved risk factor changes
        if (isDirty.value) {
            TextButton(
                onClick = { viewModel.saveRiskFactorSettings(localRiskFactorSettings.value) },
            ) { Text("Save") }
        }
        // The notification button is drawn whether or not there are unsaved changes.
        NotificationBadgeIconButton(
            notificationViewModel = notificationViewModel,
            onClick = { showNotifications.value = true },
        )
    }
}
