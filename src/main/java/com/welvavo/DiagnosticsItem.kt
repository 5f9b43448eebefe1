/*
 * Shows a diagnostics row in a lazy list. Clicking it toggles the shared showDiagnostics flag
 * through DiagnosticsToggle. The title and supporting text change when AppCrashHandler reports a
 * last crash file for the current context.
 */
package com.welvavo

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

// --- DiagnosticsItem ---

internal class DiagnosticsItem(
    private val showDiagnostics: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        val context = LocalContext.current
        // Because remember has no key, this check runs once while the row stays in composition. A
        // crash file written later does not change the text until the row is composed again.
        val hasCrash = remember { AppCrashHandler.lastCrashFile(context) != null }
        // Keyed on the state object, so a new toggle is built only when a different flag is passed
        // in.
        val onClick = remember(showDiagnostics) { DiagnosticsToggle(showDiagnostics) }
        ListItem(
            headlineContent = {
            DiagnosticsTitle(
                hasCrash = hasCrash
            )
        },
            modifier = Modifier.clickable(onClick = onClick),
            supportingContent = { Text(if (hasCrash) "Crash report available — tap to share" else "Crash reports & diagnostic bundle") },
        )
        HorizontalDivider()
    }
}
