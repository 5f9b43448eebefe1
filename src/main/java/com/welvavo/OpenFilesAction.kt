/*
 * Launches the given launcher with filters for any image type and for PDF, and the picked URIs
 * come back through that launcher's callback.
 */
package com.welvavo

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class OpenFilesAction(
    private val openFilesLauncher: ManagedActivityResultLauncher<Array<String>, List<@JvmSuppressWildcards Uri>>,
) : () -> Unit {
    override fun invoke() {
        openFilesLauncher.launch(arrayOf("image/*", "application/pdf"))
    }
}
