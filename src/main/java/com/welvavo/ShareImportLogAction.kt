/*
 * Returns an action that shares the import log as JSON through a system chooser. It does nothing
 * when the view model has no log URI.
 */
package com.welvavo

import android.content.Context
import android.content.Intent

fun shareImportLogAction(viewModel: SettingsViewModel, context: Context): () -> Unit {
    return {
        viewModel.getImportLogUri()?.let { uri ->
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "application/json"
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_SUBJECT, "Sentinel Dive DC import log")
                // This lets the receiving app read the content URI attached as the stream.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(Intent.createChooser(shareIntent, "Share import log"))
        }
    }
}
