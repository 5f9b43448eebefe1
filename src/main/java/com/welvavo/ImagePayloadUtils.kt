/*
 * Turns an image from a content Uri or a file into a single-line Base64 JPEG payload. It returns
 * null for unsupported types, failed compression or any exception. Both paths check the type,
 * build a timestamp-named file under cacheDir/image_payloads, let ImageUtils compress into it,
 * read its bytes, and delete it in finally.
 */
package com.welvavo

import android.content.Context
import android.net.Uri
import android.util.Base64
import java.io.File

object ImagePayloadUtils {

    fun encodeCompressedJpegPayloadFromUri(context: Context, uri: Uri): String? {
        if (!isSupportedImageUri(context, uri)) return null
        val outputDir = File(context.cacheDir, "image_payloads").apply { mkdirs() }
        val outputFile = File(outputDir, "img_${System.currentTimeMillis()}.jpg")
        return try {
            // Returning here still runs finally, so the temporary file is removed.
            if (!ImageUtils.resizeAndCompress(uri, outputFile, context)) return null
            Base64.encodeToString(outputFile.readBytes(), Base64.NO_WRAP)
        } catch (_: Exception) {
            null
        } finally {
            // The file is deleted on success, on failure and on exceptions alike.
            outputFile.delete()
        }
    }

    fun encodeCompressedJpegPayloadFromFile(context: Context, file: File): String? {
        if (!isSupportedImageFile(file)) return null
        val outputDir = File(context.cacheDir, "image_payloads").apply { mkdirs() }
        val outputFile = File(outputDir, "img_${System.currentTimeMillis()}.jpg")
        return try {
            // Works on a copy so the caller's file is never resized in place.
            file.copyTo(outputFile, overwrite = true)
            if (!ImageUtils.resizeAndCompressFile(outputFile)) return null
            Base64.encodeToString(outputFile.readBytes(), Base64.NO_WRAP)
        } catch (_: Exception) {
            null
        } finally {
            outputFile.delete()
        }
    }

    private fun isSupportedImageUri(context: Context, uri: Uri): Boolean {
        // If getType throws, this is treated as an unknown type, and the check falls back to the
        // URI suffix.
        val type = runCatching { context.contentResolver.getType(uri) }.getOrNull()
        return when {
            type != null -> {
                val normalized = type.lowercase()
                // This is a substring match, so any MIME type containing these words passes, for
                // example image/png.
                normalized.contains("jpeg") ||
                    normalized.contains("jpg") ||
                    normalized.contains("png") ||
                    normalized.contains("webp")
            }
            else -> {
                // With no MIME type, only the URI's extension decides.
                val normalizedUri = uri.toString().lowercase()
                normalizedUri.endsWith(".jpg") ||
                    normalizedUri.endsWith(".jpeg") ||
                    normalizedUri.endsWith(".png") ||
                    normalizedUri.endsWith(".webp")
            }
        }
    }

    private fun isSupportedImageFile(file: File): Boolean {
        val normalizedName = file.name.lowercase()
        return normalizedName.endsWith(".jpg") ||
            normalizedName.endsWith(".jpeg") ||
            normalizedName.endsWith(".png") ||
            normalizedName.endsWith(".webp")
    }
}
