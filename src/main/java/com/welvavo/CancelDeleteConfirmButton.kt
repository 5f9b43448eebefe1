/*
 * Text button that clears the shared delete-confirmation state to null when clicked.
 */
package com.welvavo

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun CancelDeleteConfirmButton(showDeleteConfirm: MutableState<String?>) {
    TextButton(
        onClick = remember {
            {
                showDeleteConfirm.value = null
            }
        },
        content = cancelDeleteLabel,
    )
}
