/*
 * Draws a small settings icon button whose click sets the shared show-manage-types flag to true.
 * Whatever reads that flag decides what appears.
 */
package com.welvavo

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ManageTypesButton(private val showManageTypes: MutableState<Boolean>) {
  @Composable
  fun Content() {
    // Sets the flag to true instead of toggling it, so repeated clicks leave it true. This button
    // never clears it.
    val onClick = { setShowManageTypes(showManageTypes, true) }
    IconButton(onClick = onClick, modifier = Modifier.size(36.dp)) {
      Icon(Icons.Filled.Settings, contentDescription = "Manage types", tint = TextSecondary, modifier = Modifier.size(18.dp))
    }
  }
}
