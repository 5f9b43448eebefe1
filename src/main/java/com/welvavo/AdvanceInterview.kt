/*
 * Steps the post-dive interview through the session's dives by reading the current index and
 * replacing the shown dive in shared Compose state.
 */
package com.welvavo

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** Advance to the next session dive (or close) without saving. */
internal class AdvanceInterview(
    private val sessionDives: State<List<DiveLog>>,
    private val interviewDiveIdx: MutableState<Int>,
    private val interviewDive: MutableState<DiveLog?>,
) : () -> Unit {
    override fun invoke() {
        // getOrNull gives null past the end, e.g. index 2 of three dives, which clears the dive
        // instead of throwing.
        val next = sessionDives.value.getOrNull(interviewDiveIdx.value + 1)
        if (next != null) { interviewDiveIdx.value++; interviewDive.value = next } else interviewDive.value = null
    }
}
