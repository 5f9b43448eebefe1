/*
 * Holds one post-dive interview, linked to a dive by diveId and numbered by interviewNumber. It
 * records a severity for each of five symptom categories, plus optional hydration, extra answers,
 * comments and an analysis text, along with a soft-delete marker and sync counters. Every field
 * has a default, so a bare constructor call builds a complete record.
 */
package com.welvavo

import java.util.UUID

/**
 * Each construction without an id gets a new random UUID string, so two otherwise default
 * instances are not equal, while copy() keeps the existing id.
 */
data class PostDiveInterview(
    val id: String = UUID.randomUUID().toString(),
    val diveId: String = "",
    val interviewNumber: Int = 0,
    val createdAt: String = "",
    // Last edit time.
    val updatedAt: String = "",
    // Core symptom categories.
    val neuroSensory: SymptomSeverity = SymptomSeverity.NONE,
    val musculoskeletal: SymptomSeverity = SymptomSeverity.NONE,
    val respiratory: SymptomSeverity = SymptomSeverity.NONE,
    val headEarsSinus: SymptomSeverity = SymptomSeverity.NONE,
    val generalWellbeing: SymptomSeverity = SymptomSeverity.NONE,
    val hydrationLitres: Float? = null,
    // Answers to the extra questions asked for this dive.
    val extraAnswers: List<ExtraAnswer> = emptyList(),
    val comments: String? = null,
    val aiAnalysis: String? = null,
    val deletedAt: String? = null,
    // Sync bookkeeping.
    val syncState: SyncState = SyncState.CLEAN,
    val syncVersion: Long = 0L,
    val rejectionCount: Int = 0,
    val lastRejectedAt: String? = null,
    val lastServerVersionSeen: Long? = null
)
