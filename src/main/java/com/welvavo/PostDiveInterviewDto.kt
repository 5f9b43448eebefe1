/*
 * Holds one post-dive interview for sync, with timestamps, a sync version and soft-delete flags,
 * plus five symptom-area answers as strings, optional hydration litres, extra answers, comments
 * and analysis text.
 */
package com.welvavo

data class PostDiveInterviewDto(
    val id: String,
    val externalId: String? = null,
    val createdAt: String,
    val updatedAt: String,
    val deletedAt: String? = null,
    val syncVersion: Long,
    val isDeleted: Boolean = false,
    val diveId: String,
    val interviewNumber: Int,
    val neuroSensory: String,
    val musculoskeletal: String,
    val respiratory: String,
    val headEarsSinus: String,
    val generalWellbeing: String,
    val hydrationLitres: Float? = null,
    val extraAnswers: List<ExtraAnswerDto> = emptyList(),
    val comments: String? = null,
    val aiAnalysis: String? = null,
)
