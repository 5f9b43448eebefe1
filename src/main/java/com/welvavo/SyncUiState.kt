package com.welvavo

/**
 * UI-facing sync state.
 */
sealed class SyncUiState {
    /** No sync in progress, nothing to show. */
    object Idle : SyncUiState()
    /** Sync is actively running. */
    object Syncing : SyncUiState()
    /** Sync completed successfully; counts reflect this cycle's work. */
    data class Success(val pulled: Int, val pushed: Int) : SyncUiState()
    /** Sync failed; [message] describes the error. */
    data class Error(val message: String) : SyncUiState()
}
