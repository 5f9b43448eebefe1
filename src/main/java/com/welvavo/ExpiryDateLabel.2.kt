package com.welvavo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun ExpiryDateLabel(showOcrGuessedMarkers: Boolean, draftState: MutableState<CertificationRecord>) {
    // Marker shows only when markers are enabled and OCR guessed expiryDate.
    OcrAwareLabel("Expiry Date (YYYY-MM-DD)", showOcrGuessedMarkers && "expiryDate" in draftState.value.ocrGuessedFields)
}
