/*
 * Closed set of download stages: idle, in progress, awaiting conflict choices, done, or failed.
 */
package com.welvavo

sealed class DownloadState {
    object Idle : DownloadState()
    data class InProgress(val count: Int) : DownloadState()
    /**
     * Decisions start empty and isResolving false, so a fresh conflict state has nothing chosen.
     */
    data class Conflicts(
        val downloaded: Int,
        val autoMerged: Int,
        val conflicts: List<DiveConflict>,
        val decisions: Map<Int, ConflictDecision> = emptyMap(),
        val isResolving: Boolean = false,
    ) : DownloadState()
    data class Done(val count: Int) : DownloadState()
    data class Error(val message: String) : DownloadState()
}
