/*
 * Draws a bundle section inside a Column. It shows a short description, then a 12 dp gap, then a
 * full-width button whose click is a BundleClickAction built from the held scope, context and
 * snackbar.
 */
package com.welvavo

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

internal class BundleSectionContent(
    private val scope: CoroutineScope,
    private val context: Context,
    private val snackbar: SnackbarHostState,
) {
    /**
     * Declared as a ColumnScope extension, so it can only be called from a Column's content
     * lambda, where the children stack vertically.
     */
    @Composable
    fun ColumnScope.invoke() {
        Text(
            text = "Bundles crash reports, app log, and device info into a " +
                "single .zip file for sharing.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(modifier = Modifier.height(12.dp))
        // A fresh BundleClickAction is built on each recomposition, holding only the three
        // references.
        Button(
            onClick = BundleClickAction(scope, context, snackbar),
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Bundle for Export")
        }
    }
}
