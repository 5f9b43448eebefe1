package com.welvavo

/**
 * Typed outcomes of a sync attempt.
 */
sealed class SyncResult {
    /**
     * Counts are carried over into SyncUiState.Success.
     */
    data class Success(val pulled: Int, val pushed: Int) : SyncResult()
    /**
     * SyncWorker treats this as success, so no retry.
     */
    object NotAuthenticated : SyncResult()
    /** Sync skipped — sync is not configured. */
    object NotConfigured : SyncResult()
    /**
     * The only result SyncWorker retries.
     */
    data class NetworkError(val message: String) : SyncResult()
    /** Authentication expired. User must re-sign in. Do NOT retry. */
    object AuthExpired : SyncResult()
    /** Email not verified — sync is paused. */
    object EmailNotVerified : SyncResult()
    /**
     * Schema version mismatch with the backend; the app must be updated before
     * sync can resume.
     */
    object VersionMismatch : SyncResult()
}
