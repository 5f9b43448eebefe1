/*
 * A callback that negates the shared syncExpanded flag, so repeated calls alternate between
 * expanding and collapsing the section.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class SyncExpandToggle(private val syncExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        syncExpanded.value = !syncExpanded.value
    }
}
