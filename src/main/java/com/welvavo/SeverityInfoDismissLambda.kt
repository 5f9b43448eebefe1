package com.welvavo

import androidx.compose.runtime.MutableState

// Hides the severity info dialog.
internal class SeverityInfoDismissLambda(private val showSeverityInfo: MutableState<Boolean>) : () -> Unit {
    /**
     * Writing the Compose state recomposes every reader of showSeverityInfo.
     */
    override fun invoke() { showSeverityInfo.value = false }
}
