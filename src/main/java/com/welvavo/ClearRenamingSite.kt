/*
 * A no-argument callback that nulls the shared rename-target state, ending any pending rename.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ClearRenamingSite(
    private val renamingSite: MutableState<DiveSite?>,
) : () -> Unit {
    override fun invoke() {
        renamingSite.value = null
    }
}
