/*
 * Label for the create-cloud-account button: while the loading helper reports true it shows a
 * small 16dp circular spinner with a 2dp stroke, otherwise the text Create.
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
internal fun RowScope.CreateCloudAccountButtonContent(isLoading: androidx.compose.runtime.MutableState<Boolean>) {
    if (isCloudAccountLoading(isLoading)) {
        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
    } else {
        Text("Create")
    }
}
