/*
 * Names whether OCR ran on the device or a backend.
 */
package com.welvavo

enum class OcrSource {
    ON_DEVICE,
    BACKEND,
}
