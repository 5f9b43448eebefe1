/*
 * Downscales an image so its longer side is at most 1920 pixels and re-encodes it as JPEG at
 * quality 70, either from a content Uri into a destination file or in place for a local file. Both
 * public entry points feed an InputStream into resizeAndCompressStream, which buffers the bytes,
 * sub-samples while decoding, applies the EXIF rotation, scales down exactly, and then writes the
 * result. Exceptions are caught and reported as a false return rather than thrown.
 */
package com.welvavo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

object ImageUtils {

    private const val MAX_DIMENSION = 1920
    private const val JPEG_QUALITY  = 70

    /** Resize and compress [uri] to [dest]. Returns true on success. */
    fun resizeAndCompress(uri: Uri, dest: File, context: Context): Boolean = try {
        // A null stream from the resolver gives false.
        context.contentResolver.openInputStream(uri)?.use { stream ->
            resizeAndCompressStream(stream, uri, dest, context)
        } ?: false
    } catch (_: Exception) { false }

    /** Resize and compress a local [source] file in place, overwriting it. Returns true on success. */
    fun resizeAndCompressFile(source: File): Boolean {
        // The output goes to a sibling temp file, which is renamed over the source only on success
        // and deleted otherwise.
        val tmp = File(source.parent, source.nameWithoutExtension + "_tmp.jpg")
        return try {
            val ok = source.inputStream().use { stream ->
                resizeAndCompressStream(stream, null, tmp, null, source.absolutePath)
            }
            if (ok) tmp.renameTo(source) else tmp.delete()
            ok
        } catch (_: Exception) { false }
    }

    private fun resizeAndCompressStream(
        stream: InputStream,
        uri: Uri?,
        dest: File,
        context: Context?,
        fallbackPath: String? = null
    ): Boolean {
        // The whole stream is buffered because the bytes are decoded twice and may also be read
        // again for EXIF.
        val bytes = stream.readBytes()

        // Pass 1: read dimensions only
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)

        // Pass 2: power-of-2 sub-sampling, keeping the longest side at or above target
        val maxDim = maxOf(opts.outWidth, opts.outHeight)
        var sampleSize = 1
        if (maxDim > MAX_DIMENSION) {
            // Only powers of two are tried, and the sampled longest side never drops below 1920.
            // For 5000 px, a sample of 2 gives 2500 (kept) and 4 would give 1250 (rejected), so
            // sampleSize is 2. At 3000 px the sample stays 1. If the bounds pass cannot read the
            // image, maxDim is not positive and the decode below returns null.
            while (maxDim / (sampleSize * 2) >= MAX_DIMENSION) sampleSize *= 2
        }
        val bitmap = BitmapFactory.decodeByteArray(
            bytes, 0, bytes.size,
            BitmapFactory.Options().apply { inSampleSize = sampleSize }
        ) ?: return false

        // EXIF rotation
        val rotation = readExifRotation(bytes, uri, context, fallbackPath)
        val rotated  = applyRotation(bitmap, rotation)

        // Fine scale if still over target
        val final = fineScale(rotated)

        FileOutputStream(dest).use { final.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }

        // Intermediate bitmaps are recycled only when they are distinct objects.
        if (rotated !== bitmap) rotated.recycle()
        if (final !== rotated)  final.recycle()
        bitmap.recycle()
        return true
    }

    /**
     * The EXIF source is chosen in order: reopen the Uri, then the file path, then the buffered
     * bytes. Any failure means no rotation.
     */
    private fun readExifRotation(bytes: ByteArray, uri: Uri?, context: Context?, fallbackPath: String?): Int = try {
        val exif = when {
            uri != null && context != null ->
                context.contentResolver.openInputStream(uri)?.use { ExifInterface(it) }
            fallbackPath != null -> ExifInterface(fallbackPath)
            else -> ExifInterface(ByteArrayInputStream(bytes))
        }
        when (exif?.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90  -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    } catch (_: Exception) { 0 }

    private fun applyRotation(bitmap: Bitmap, degrees: Int): Bitmap {
        if (degrees == 0) return bitmap
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    private fun fineScale(bitmap: Bitmap): Bitmap {
        val w = bitmap.width; val h = bitmap.height
        val maxDim = maxOf(w, h)
        if (maxDim <= MAX_DIMENSION) return bitmap
        // For example, 2500x1875 gives scale 0.768 and a result of 1920x1440.
        val scale = MAX_DIMENSION.toFloat() / maxDim
        return Bitmap.createScaledBitmap(bitmap, (w * scale).toInt(), (h * scale).toInt(), true)
    }
}
