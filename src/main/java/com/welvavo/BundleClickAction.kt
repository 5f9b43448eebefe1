/*
 * Click handler: each invocation launches bundleAndNotify in a new coroutine on the held scope,
 * using the held context and snackbar.
 */
package com.welvavo

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BundleClickAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val snackbar: SnackbarHostState,
) : () -> Unit {
    override fun invoke() {
        // Repeated clicks start separate coroutines, so runs can overlap.
        scope.launch { bundleAndNotify(context, snackbar) }
    }
}
