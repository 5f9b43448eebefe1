/*
 * Shows the "Insured Name" label via OcrAwareLabel, checking the holderName key, which is where
 * DraftInsuredNameChange stores the insured name.
 */
package com.welvavo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class InsuredNameLabel(
    private val showOcrGuessedMarkers: Boolean,
    private val draft: MutableState<CertificationRecord>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        OcrAwareLabel(
            baseLabel = "Insured Name",
            isOcrGuessed = showOcrGuessedMarkers.isOcrGuessed(draft, "holderName"),
        )
    }
}
