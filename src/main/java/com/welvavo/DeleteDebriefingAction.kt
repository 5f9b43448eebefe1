/*
 * Deletes one debriefing by its diveId, closes the delete prompt and drops that diveId from the
 * selection.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class DeleteDebriefingAction(
    private val viewModel: InterviewViewModel,
    private val target: PostDiveInterview,
    private val deleteTarget: MutableState<PostDiveInterview?>,
    private val selectedDiveIds: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        viewModel.delete(target.diveId)
        deleteTarget.value = null
        // This stops the selection from keeping the removed diveId.
        selectedDiveIds.value = selectedDiveIds.value - target.diveId
    }
}
