package com.welvavo

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Label of a level filter chip: the level's name in 11sp text.
 */
@Composable
internal fun LogLevelChipLabel(level: SyncLogLevel) {
    // The label is the enum constant's name, so renaming a level changes its label.
    Text(
        text     = level.name,
        fontSize = 11.sp
    )
}
