package com.welvavo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun IssueDateLabel(showOcrGuessedMarkers: Boolean, draftState: MutableState<CertificationRecord>) {
    // Marker shows only when markers are enabled and OCR guessed issueDate.
    OcrAwareLabel("Issue Date (YYYY-MM-DD)", showOcrGuessedMarkers && "issueDate" in draftState.value.ocrGuessedFields)
}
