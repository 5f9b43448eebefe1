/*
 * Saves a finished post-dive interview, then moves to the next dive of the session using the same
 * index and dive state that AdvanceInterview uses.
 */
package com.welvavo

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** Save the completed interview into the VM then advance (or close). */
internal class SaveInterviewAndAdvance(
    private val interviewViewModel: InterviewViewModel,
    private val sessionDives: State<List<DiveLog>>,
    private val interviewDiveIdx: MutableState<Int>,
    private val interviewDive: MutableState<DiveLog?>,
) : (PostDiveInterview) -> Unit {
    override fun invoke(interview: PostDiveInterview) {
        interviewViewModel.save(interview)
        // With three dives and index 2, getOrNull(3) is null, so the dive is cleared and the
        // interview closes, while the index stays at 2.
        val next = sessionDives.value.getOrNull(interviewDiveIdx.value + 1)
        if (next != null) { interviewDiveIdx.value++; interviewDive.value = next } else interviewDive.value = null
    }
}
