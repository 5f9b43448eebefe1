/*
 * Draws the "Level" field label through OcrAwareLabel, marking it as guessed when isOcrGuessed
 * reports so for the draft's "level" field under the marker flag.
 */
package com.welvavo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class OcrLevelLabel(
    private val showOcrGuessedMarkers: Boolean,
    private val draftDelegate: MutableState<CertificationRecord>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        OcrAwareLabel("Level", showOcrGuessedMarkers.isOcrGuessed(draftDelegate, "level"))
    }
}
