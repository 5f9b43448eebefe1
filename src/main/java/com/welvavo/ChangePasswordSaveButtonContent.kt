/*
 * Label for the change-password Save button: while the loading helper reports true it shows a
 * small 16dp circular spinner with a 2dp stroke, otherwise the text Save.
 */
package com.welvavo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.ChangePasswordSaveButtonContent(isLoading: androidx.compose.runtime.MutableState<Boolean>) {
    if (isChangePasswordLoading(isLoading)) {
        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
    } else {
        Text("Save")
    }
}
