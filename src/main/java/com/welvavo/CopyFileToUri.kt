package com.welvavo

import android.content.Context
import android.net.Uri
import java.io.File

/** Copies [source] into the document at [uri]; false when the copy fails. */
internal fun copyFileToUri(context: Context, source: File, uri: Uri): Boolean = runCatching {
    context.contentResolver.openOutputStream(uri)?.use { out -> source.inputStream().use { it.copyTo(out) } } != null
}.getOrDefault(false)
