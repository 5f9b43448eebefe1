/*
 * Holds the closed set of import screen states: idle, loading, a preview of parsed dives, a
 * conflict review with per-conflict decisions keyed by Int, a final count of imported, updated and
 * skipped dives, or an error message.
 */
package com.welvavo

sealed class ImportUiState {
    object Idle : ImportUiState()
    object Loading : ImportUiState()
    data class FitPreview(val dives: List<DiveLog>) : ImportUiState()
    data class ConflictReview(
        val autoImport: List<DiveLog>,
        val conflicts: List<DiveConflict>,
        val decisions: Map<Int, ConflictDecision> = emptyMap(),
        val tripGroups: List<SsrfParser.TripGroup> = emptyList(),
        val isFit: Boolean = false,
        val isApplying: Boolean = false
    ) : ImportUiState()
    data class Success(val imported: Int, val updated: Int, val skipped: Int) : ImportUiState()
    data class Error(val message: String) : ImportUiState()
}
