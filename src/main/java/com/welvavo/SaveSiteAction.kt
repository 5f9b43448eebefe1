/*
 * Passes the current name and location state values to the save callback when invoked.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class SaveSiteAction(
    private val onSave: (String, String) -> Unit,
    private val name: MutableState<String>,
    private val location: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        onSave(name.value, location.value)
    }
}
