/*
 * Turns one interview into share text, labelled by the dive in allDives with the matching id, or
 * by its interview number when no dive matches.
 */
package com.welvavo

import androidx.compose.runtime.State

// Named lambda class for joinToString transform
internal class InterviewShareTextFn(
    private val allDives: State<List<DiveLog>>
) : (PostDiveInterview) -> CharSequence {
    override fun invoke(iv: PostDiveInterview): CharSequence {
        val diveLabel = allDives.value.find { it.id == iv.diveId }
            ?.let { interviewDiveLabel(it) } ?: "Debriefing #${iv.interviewNumber}"
        return buildDebriefingShareText(iv, diveLabel)
    }
}
