/*
 * Draws a text button as a lazy list item that flips the shared showHistory flag on each click.
 * The icon and the label both follow that flag. While history is hidden, the label also shows how
 * many sites briefingRecordedSites holds.
 */
package com.welvavo

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class HistoryToggleItem(
    private val showHistory: MutableState<Boolean>,
    private val briefingRecordedSites: State<List<SyncedDiveSite>>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        TextButton(
            onClick = { showHistory.value = !showHistory.value },
            modifier = Modifier.padding(horizontal = 8.dp)
        ) {
            Icon(
                if (showHistory.value) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                contentDescription = null, modifier = Modifier.size(18.dp)
            )
            Spacer(Modifier.width(4.dp))
            Text(
                if (showHistory.value) "Hide Recording History"
                else "Show Recording History (${briefingRecordedSites.value.size})",
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}
