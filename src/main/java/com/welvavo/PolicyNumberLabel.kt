/*
 * Shows the "Policy Number" label via OcrAwareLabel, checking the documentNumber key, which is
 * where DraftPolicyNumberChange stores the policy number.
 */
package com.welvavo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PolicyNumberLabel(
    private val showOcrGuessedMarkers: Boolean,
    private val draft: MutableState<CertificationRecord>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        OcrAwareLabel(
            baseLabel = "Policy Number",
            isOcrGuessed = showOcrGuessedMarkers.isOcrGuessed(draft, "documentNumber"),
        )
    }
}
