/*
 * Icon button that flips a caller-owned Boolean trace flag. The same state object sets this
 * button's look and is passed to the top bar's copy and share actions.
 */
package com.welvavo

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Trace Mode toggle button.
 *
 * Trace ON:  Warning icon, error-coloured tint.
 *
 * Trace OFF: BugReport icon, onSurfaceVariant tint.
 */
@Composable
internal fun TraceModeToggleButton(traceMode: MutableState<Boolean>) {
    // The button reads and writes the same MutableState, so its icon and tint recompose right
    // after each tap. Two taps bring it back to the starting mode.
    IconButton(onClick = { traceMode.value = !traceMode.value }) {
        // At 20dp the glyph is drawn smaller than the default icon size, while the button keeps
        // its full touch target.
        Icon(
            imageVector        = if (traceMode.value) Icons.Default.Warning
            else           Icons.Default.BugReport,
            contentDescription = "Toggle trace mode",
            tint               = if (traceMode.value) MaterialTheme.colorScheme.error
            else             MaterialTheme.colorScheme.onSurfaceVariant,
            modifier           = Modifier.size(20.dp)
        )
    }
}
