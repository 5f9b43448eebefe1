/*
 * Holds the result of cross-checking dive logs, split into four groups.
 */
package com.welvavo

data class CrossCheckResult(
    val clean: List<DiveLog>,
    val autoMerged: List<DiveLog>,
    val idsToDelete: Set<String>,
    val conflicts: List<DiveConflict>,
)
