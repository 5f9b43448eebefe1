/*
 * Fills a lazy list with one full-width rounded row per cylinder, putting default cylinders first.
 * Each row shows CylinderPickerModalItemLabel and, when clicked, calls a
 * CylinderPickerModalItemClick built from the callback and that row's cylinder.
 */
package com.welvavo

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class CylinderPickerListContent(
    private val cylinders: List<Cylinder>,
    private val onCylinderSelected: (String) -> Unit
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        // Default cylinders are listed first
        val sorted = cylinders.sortedByDescending { it.isDefault }
        lazyColumn.items(
            count = sorted.size,
            contentType = { null }
        ) { index ->
            val cylinder = sorted[index]
            Surface(
                onClick = remember(onCylinderSelected, cylinder) {
                    CylinderPickerModalItemClick(onCylinderSelected, cylinder)
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                color = MaterialTheme.colorScheme.surfaceVariant
            ) {
                CylinderPickerModalItemLabel(cylinder)
            }
        }
    }
}
