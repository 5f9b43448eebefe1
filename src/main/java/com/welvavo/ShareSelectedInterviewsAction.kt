/*
 * Shares the selected interviews as one plain-text message through the system chooser. Each
 * interview is rendered by InterviewShareTextFn, and entries are separated by a "---" line with
 * blank lines around it.
 */
package com.welvavo

import android.content.Context
import android.content.Intent

import androidx.compose.runtime.State

// Named lambda class for share button click action
internal class ShareSelectedInterviewsAction(
    private val selectedInterviews: List<PostDiveInterview>,
    private val context: Context,
    private val allDives: State<List<DiveLog>>
) : () -> Unit {
    override fun invoke() {
        // With nothing selected, no chooser opens.
        if (selectedInterviews.isEmpty()) return
        val text = selectedInterviews.joinToString("\n\n---\n\n", transform = InterviewShareTextFn(allDives))
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "Sentinel Dive Debriefings")
            putExtra(Intent.EXTRA_TEXT, text)
        }
        context.startActivity(Intent.createChooser(intent, "Share debriefings"))
    }
}
