/*
 * A text button that starts a new briefing day through the view model and then hides the shared
 * confirmation flag.
 */
package com.welvavo

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun StartNewBriefingTextButton(
    viewModel: PreDiveViewModel,
    showStartNewBriefingConfirm: MutableState<Boolean>,
) {
    TextButton(
        onClick = {
            viewModel.startNewBriefingDay()
            showStartNewBriefingConfirm.value = false
        },
        content = { Text("Start New Day") },
    )
}
