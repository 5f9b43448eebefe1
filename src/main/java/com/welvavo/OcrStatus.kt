/*
 * OCR progress: not started, pending, then completed or failed.
 */
package com.welvavo

enum class OcrStatus {
    NOT_STARTED,
    PENDING,
    COMPLETED,
    FAILED,
}
