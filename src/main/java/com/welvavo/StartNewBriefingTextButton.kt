package com.welvavo

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun StartNewBriefingTextButton(
    viewModel: PreDiveViewModel,
    showStartNewBriefingConfirm: MutableState<Boolean>,
) {
    // Starts the new briefing day first, then hides the confirmation.
    TextButton(
        onClick = {
            viewModel.startNewBriefingDay()
            showStartNewBriefingConfirm.value = false
        },
        content = {},
    )
}
