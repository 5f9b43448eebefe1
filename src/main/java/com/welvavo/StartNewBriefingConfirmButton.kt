/*
 * Text button whose click runs a StartNewBriefingDismissAction built on the shared
 * start-new-briefing confirmation flag.
 */
package com.welvavo

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun StartNewBriefingConfirmButton(showStartNewBriefingConfirm: MutableState<Boolean>) {
    TextButton(
        onClick = remember { StartNewBriefingDismissAction(showStartNewBriefingConfirm) },
        content = startNewBriefingCancelLabel,
    )
}
