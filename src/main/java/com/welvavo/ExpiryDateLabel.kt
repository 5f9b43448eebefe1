/*
 * Shows the expiry-date label, whose text names the YYYY-MM-DD format, through OcrAwareLabel; the
 * marker comes from isOcrGuessed with the flag, draft and expiryDate key.
 */
package com.welvavo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ExpiryDateLabel(
    private val showOcrGuessedMarkers: Boolean,
    private val draft: MutableState<CertificationRecord>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        OcrAwareLabel(
            baseLabel = "Expiry Date (YYYY-MM-DD)",
            isOcrGuessed = showOcrGuessedMarkers.isOcrGuessed(draft, "expiryDate"),
        )
    }
}
