/*
 * Holds recognized text, averaged document confidence, and extracted fields keyed by name.
 */
package com.welvavo

data class CertificationOcrResult(
    val rawText: String,
    val documentConfidence: Double,
    val fields: Map<String, OcrFieldValue>
)
