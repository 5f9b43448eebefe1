/*
 * Text button that deletes the briefing for the dive site held in the confirmation state.
 */
package com.welvavo

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun DeleteBriefingButton(
    showDeleteConfirm: MutableState<String?>,
    viewModel: PreDiveViewModel,
) {
    TextButton(
        onClick = {
            val site = showDeleteConfirm.value
            if (site != null) viewModel.deleteBriefingDiveSite(site)
            showDeleteConfirm.value = null
        },
        content = deleteBriefingLabel,
    )
}
