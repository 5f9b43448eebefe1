/*
 * Shows the "Insurance Provider" label through OcrAwareLabel; whether it is marked comes from
 * isOcrGuessed, given the flag, the draft and the insuranceProvider key.
 */
package com.welvavo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class InsuranceProviderLabel(
    private val showOcrGuessedMarkers: Boolean,
    private val draft: MutableState<CertificationRecord>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        OcrAwareLabel(
            baseLabel = "Insurance Provider",
            isOcrGuessed = showOcrGuessedMarkers.isOcrGuessed(draft, "insuranceProvider"),
        )
    }
}
