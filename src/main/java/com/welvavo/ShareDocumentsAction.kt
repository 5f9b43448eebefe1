/*
 * Shares the files of the records the view model returns for the current selection, using the
 * system chooser. Each file that is not deleted and whose local path still exists becomes a
 * content URI from the app's FileProvider, and the view model's summary text is sent with them.
 * One file gives a single-send intent, several files give a multi-send intent, and no files give a
 * plain-text share.
 */
package com.welvavo

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

internal class ShareDocumentsAction(
    private val viewModel: CertificationViewModel,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        val records = viewModel.recordsForSelection()
        // When there are no records nothing is shared, not even the summary text.
        if (records.isEmpty()) return

        val entries = records
            .flatMap { record -> record.files }
            .filter { file -> !file.isDeleted }
            .mapNotNull { file ->
                val path = file.localPath ?: return@mapNotNull null
                val localFile = File(path)
                if (!localFile.exists()) return@mapNotNull null
                // The authority must match a provider declared for this package, or getUriForFile
                // throws.
                val uri = FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    localFile,
                )
                StreamEntry(uri = uri, mimeType = file.mimeType ?: "*/*")
            }

        val summaryText = viewModel.buildSummaryText(records)
        // A multi-share of images only is typed as image/*, anything else as */*
        val sharedMime = if (entries.isNotEmpty() && entries.all { it.mimeType.startsWith("image/") }) {
            "image/*"
        } else {
            "*/*"
        }

        val intent = if (entries.size == 1) {
            Intent(Intent.ACTION_SEND).apply {
                type = entries[0].mimeType
                putExtra(Intent.EXTRA_STREAM, entries[0].uri)
                putExtra(Intent.EXTRA_TEXT, summaryText)
                putExtra(Intent.EXTRA_SUBJECT, records.firstOrNull()?.title ?: "Sentinel Dive Document")
                // This read permission lets the receiving app open the content URIs.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                type = sharedMime
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(entries.map { it.uri }))
                putExtra(Intent.EXTRA_TEXT, summaryText)
                putExtra(Intent.EXTRA_SUBJECT, "Sentinel Dive Documents")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }

        // Without any attachable file only the summary text is shared
        if (entries.isEmpty()) {
            // The plain-text intent carries no streams and grants no URI permission.
            val fallback = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, summaryText)
                putExtra(Intent.EXTRA_SUBJECT, records.firstOrNull()?.title ?: "Sentinel Dive Document")
            }
            context.startActivity(Intent.createChooser(fallback, "Share documents"))
        } else {
            context.startActivity(Intent.createChooser(intent, "Share documents"))
        }
    }
}
