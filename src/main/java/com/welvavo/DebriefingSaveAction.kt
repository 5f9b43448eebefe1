/*
 * Saves an edited debriefing through the view model, then clears the edit target so the editor
 * closes.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class DebriefingSaveAction(
    private val viewModel: InterviewViewModel,
    private val editTarget: MutableState<PostDiveInterview?>,
) : (PostDiveInterview) -> Unit {
    override fun invoke(updated: PostDiveInterview) {
        viewModel.save(updated)
        editTarget.value = null
    }
}
