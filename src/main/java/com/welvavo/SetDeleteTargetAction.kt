package com.welvavo

import androidx.compose.runtime.MutableState

// Named lambda class for delete action click
internal class SetDeleteTargetAction(
    private val iv: PostDiveInterview,
    private val deleteTarget: MutableState<PostDiveInterview?>
) : () -> Unit {
    override fun invoke() {
        // Only records which debriefing was tapped; nothing is deleted here.
        deleteTarget.value = iv
    }
}
