/*
 * Shows the issue-date label, whose text names the YYYY-MM-DD format, through OcrAwareLabel; the
 * marker comes from isOcrGuessed with the flag, draft and issueDate key.
 */
package com.welvavo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class IssueDateLabel(
    private val showOcrGuessedMarkers: Boolean,
    private val draft: MutableState<CertificationRecord>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        OcrAwareLabel(
            baseLabel = "Issue Date (YYYY-MM-DD)",
            isOcrGuessed = showOcrGuessedMarkers.isOcrGuessed(draft, "issueDate"),
        )
    }
}
