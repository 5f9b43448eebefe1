/*
 * Renders one buddy in a lazy list as a clickable rounded surface that adds or removes that
 * buddy's id in the shared selected-id set. Selected rows get a faint primary tint, and
 * BuddyRowContent draws a check mark on them.
 */
package com.welvavo

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class BuddyItemContent(
    private val items: List<Buddy>,
    private val selectedIds: MutableState<Set<String>>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope, p2: Int) {
        val buddy = items[p2]
        val isSelected = buddy.id in selectedIds.value
        Surface(
            onClick = remember(isSelected, buddy) {
                BuddyToggleClick(isSelected, buddy, selectedIds)
            },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            color = if (isSelected) MaterialTheme.colorScheme.primary.copy(alpha = 0.15f) else MaterialTheme.colorScheme.surfaceVariant,
        ) {
            BuddyRowContent(buddy, isSelected).Content()
        }
    }
}
