/*
 * Closes the debriefing editor by clearing its edit target.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class CloseEditorAction(
    private val editTarget: MutableState<PostDiveInterview?>,
) : () -> Unit {
    override fun invoke() {
        editTarget.value = null
    }
}
