/*
 * Holds an OCR value with confidence; source defaults "OCR", grade "MEDIUM".
 */
package com.welvavo

data class OcrFieldValue(
    val value: String,
    val confidence: Double,
    val source: String = "OCR",
    val grade: String = "MEDIUM",
)
