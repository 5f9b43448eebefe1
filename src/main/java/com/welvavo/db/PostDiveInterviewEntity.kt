package com.welvavo.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Stored form of [com.welvavo.PostDiveInterview] for one user. Symptom severities and
 * the sync state are kept as enum names, the extra answers as a JSON string.
 *
 * **Sync columns**:
 *  - [syncState]: name of the record's sync state.
 *  - [syncVersion]: local version counter.
 *  - [rejectionCount]/[lastRejectedAt]/[lastServerVersionSeen]: rejection bookkeeping.
 */
@Entity(tableName = "post_dive_interviews")
data class PostDiveInterviewEntity(
    @PrimaryKey val id: String,
    val userId: String,

    val diveId: String,
    val interviewNumber: Int,
    val createdAt: String,
    val updatedAt: String,

    val neuroSensory: String,
    val musculoskeletal: String,
    val respiratory: String,
    val headEarsSinus: String,
    val generalWellbeing: String,
    val hydrationLitres: Float?,
    val extraAnswers: String,
    val comments: String?,
    val aiAnalysis: String?,

    val deletedAt: String?,

    val syncState: String,
    val syncVersion: Long,
    val rejectionCount: Int,
    val lastRejectedAt: String?,
    val lastServerVersionSeen: Long?,
)
