/*
 * Counts a dive's photos plus at most one stamp, and the image slots left under the cap.
 */
package com.welvavo

const val MAX_DIVE_IMAGES = 5

fun totalDiveImageCount(photoPaths: List<String>, stampPath: String?, stampPhotoId: String?): Int {
    // A stamp with both a path and a photo id still counts as one.
    val stampCount = when {
        !stampPath.isNullOrBlank() -> 1
        !stampPhotoId.isNullOrBlank() -> 1
        else -> 0
    }
    return photoPaths.size + stampCount
}

fun remainingDiveImageSlots(photoPaths: List<String>, stampPath: String?, stampPhotoId: String?): Int {
    val used = totalDiveImageCount(photoPaths, stampPath, stampPhotoId)
    // The result is clamped at zero, so five photos plus a stamp make 6 used and give 0 slots, not
    // -1.
    return (MAX_DIVE_IMAGES - used).coerceAtLeast(0)
}
