/*
 * Pairs a shareable content URI with the MIME type sent alongside it.
 */
package com.welvavo

import android.net.Uri

data class StreamEntry(
    val uri: Uri,
    val mimeType: String,
)
