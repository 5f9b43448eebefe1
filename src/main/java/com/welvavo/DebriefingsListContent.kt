/*
 * Fills a lazy column with one DebriefingCard per debriefing, in the order given, and wires each
 * card's callbacks to shared Compose state. Each card's dive is looked up in allDives by diveId.
 * Selection is held as a set of diveIds. deleteTarget and editTarget hold the debriefing whose
 * delete prompt or editor should open. Sharing starts an Android chooser.
 */
package com.welvavo

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class DebriefingsListContent(
    private val sortedInterviews: List<PostDiveInterview>,
    private val allDives: State<List<DiveLog>>,
    private val selectedDiveIds: MutableState<Set<String>>,
    private val selectionMode: MutableState<Boolean>,
    private val deleteTarget: MutableState<PostDiveInterview?>,
    private val context: Context,
    private val editTarget: MutableState<PostDiveInterview?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Keys must be unique within the list, and two debriefings may share a diveId, so rows
        // are keyed by the debriefing's own id.
        lazyColumn.items(
            count = sortedInterviews.size,
            key = { index -> InterviewIdKeySelector(sortedInterviews[index]) },
        ) { index ->
            val interview: PostDiveInterview = sortedInterviews[index]
            // This is a linear scan for each row, and it gives null when no loaded dive has this
            // id.
            val linkedDive: DiveLog? = allDives.value.firstOrNull { dive -> dive.id == interview.diveId }
            DebriefingCard(
                interview = interview,
                dive = linkedDive,
                isSelected = selectedDiveIds.value.contains(interview.diveId),
                selectionMode = selectionMode.value,
                onSelectToggle = {
                    selectedDiveIds.value = if (selectedDiveIds.value.contains(interview.diveId)) {
                        // Sets are replaced rather than mutated so the MutableState gets a new
                        // value. A toggle removes the diveId if present and adds it if absent, so
                        // every row sharing that diveId flips together.
                        selectedDiveIds.value - interview.diveId
                    } else {
                        selectedDiveIds.value + interview.diveId
                    }
                },
                onDelete = {
                    deleteTarget.value = interview
                },
                onShare = {
                    val diveLabel: String = linkedDive?.let(::interviewDiveLabel) ?: "Debriefing #${interview.interviewNumber}"
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_SUBJECT, "Sentinel Dive Debriefing")
                        // The body comes from buildDebriefingShareText. When no dive is linked,
                        // diveLabel falls back to the interview number, for example "Debriefing
                        // #3" for interviewNumber 3.
                        putExtra(Intent.EXTRA_TEXT, buildDebriefingShareText(interview, diveLabel))
                    }
                    context.startActivity(Intent.createChooser(shareIntent, "Share debriefing"))
                },
                onClick = {
                    if (selectionMode.value) {
                        selectedDiveIds.value = if (selectedDiveIds.value.contains(interview.diveId)) {
                            selectedDiveIds.value - interview.diveId
                        } else {
                            selectedDiveIds.value + interview.diveId
                        }
                    } else {
                        editTarget.value = interview
                    }
                },
            )
        }
    }
}
