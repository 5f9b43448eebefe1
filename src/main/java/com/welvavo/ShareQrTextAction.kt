/*
 * Opens the system chooser to share the text given at construction as plain text, with no subject
 * and no attachment.
 */
package com.welvavo

import android.content.Context
import android.content.Intent

internal class ShareQrTextAction(
    private val context: Context,
    private val text: String,
) : () -> Unit {
    override fun invoke() {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        context.startActivity(Intent.createChooser(shareIntent, "Share QR text payload"))
    }
}
