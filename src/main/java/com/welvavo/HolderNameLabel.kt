/*
 * Shows the "Holder Name" label through OcrAwareLabel; whether it is marked comes from
 * isOcrGuessed, given the flag, the draft and the holderName key.
 */
package com.welvavo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class HolderNameLabel(
    private val showOcrGuessedMarkers: Boolean,
    private val draft: MutableState<CertificationRecord>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        OcrAwareLabel(
            baseLabel = "Holder Name",
            isOcrGuessed = showOcrGuessedMarkers.isOcrGuessed(draft, "holderName"),
        )
    }
}
