package com.welvavo

/**
 * Groups a [PushRequest] into batches that can be uploaded independently.
 *
 * The dives of [diveRequest] are split into sequential batches of at most [diveBatchSize]
 * items each. All interviews are attached to the **last** batch.
 *
 * When there are no dives but there are interviews, a single interview-only step is
 * returned so interviews are still pushed.
 *
 * Returns an empty list when there is nothing to sync.
 */
fun buildStage2PushPlan(diveRequest: PushRequest, diveBatchSize: Int): List<Stage2PushStep> {
    val dives = diveRequest.dives
    val interviews = diveRequest.interviews

    // The interviews-only step sets no progressLabel, so it takes the Stage2PushStep default.
    if (dives.isEmpty()) {
        return if (interviews.isNotEmpty()) {
            listOf(
                Stage2PushStep(
                    request = PushRequest(
                        schemaVersion = diveRequest.schemaVersion,
                        dives = emptyList(),
                        interviews = interviews
                    ),
                    label = "interviews-only"
                )
            )
        } else {
            emptyList()
        }
    }

    // chunked throws IllegalArgumentException when diveBatchSize is zero or negative.
    val chunks = dives.chunked(diveBatchSize)
    // Interviews go only in the final step. With 25 dives and a batch size of 10, the labels read
    // 1–10, 11–20 and 21–25 of 25, and the interviews go with the third step.
    return chunks.mapIndexed { index, diveChunk ->
        Stage2PushStep(
            request = PushRequest(
                schemaVersion = diveRequest.schemaVersion,
                dives = diveChunk,
                // All interviews go with the last batch only.
                interviews = if (index == chunks.lastIndex) interviews else emptyList()
            ),
            label = "dives-batch-${index + 1}",
            progressLabel = "Uploading dives ${index * diveBatchSize + 1}–${minOf((index + 1) * diveBatchSize, dives.size)} of ${dives.size}…"
        )
    }
}
