/*
 * Shows the "Certification Number" label through OcrAwareLabel, passing the showOcrGuessedMarkers
 * flag, the draft and the documentNumber key to isOcrGuessed for the marker.
 */
package com.welvavo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class DocumentNumberLabel(
    private val showOcrGuessedMarkers: Boolean,
    private val draft: MutableState<CertificationRecord>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        OcrAwareLabel(
            baseLabel = "Certification Number",
            isOcrGuessed = showOcrGuessedMarkers.isOcrGuessed(draft, "documentNumber"),
        )
    }
}
