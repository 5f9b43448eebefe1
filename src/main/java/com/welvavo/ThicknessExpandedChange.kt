/*
 * Stores each Boolean it is called with directly into the given thickness state, replacing the
 * previous value.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ThicknessExpandedChange(
    private val thicknessExpanded: MutableState<Boolean>
) : (Boolean) -> Unit {
    override operator fun invoke(expanded: Boolean) {
        thicknessExpanded.value = expanded
    }
}
