/*
 * Shows the message of a location error as one lazy list item, inside a full-width, rounded
 * surface in the theme's error colours. The message comes from the shared locationStatus state.
 */
package com.welvavo

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class LocationErrorItem(private val locationStatus: State<LocationStatus>) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Surface(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
            shape = RoundedCornerShape(8.dp), color = MaterialTheme.colorScheme.errorContainer
        ) {
            Text(
                (locationStatus.value as LocationStatus.Error).message, modifier = Modifier.padding(12.dp),
                color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
