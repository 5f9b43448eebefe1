/*
 * Passes the stamp file to ImageUtils for resizing and compression.
 */
package com.welvavo

import java.io.File

internal suspend fun resizeStampInBackground(stampFile: File) {
    ImageUtils.resizeAndCompressFile(stampFile)
}
