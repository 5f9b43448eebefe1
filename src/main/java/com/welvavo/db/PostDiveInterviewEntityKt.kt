@file:JvmName("PostDiveInterviewEntityKt")

package com.welvavo.db

import com.google.gson.reflect.TypeToken
import com.welvavo.ExtraAnswer
import com.welvavo.PostDiveInterview
import com.welvavo.SymptomSeverity
import com.welvavo.SyncState
import java.lang.reflect.Type

/**
 * Gson needs the full generic type to build each element as an ExtraAnswer, because
 * List<ExtraAnswer>::class alone loses the element type at runtime.
 */
private val extraAnswersType: Type = object : TypeToken<List<ExtraAnswer>>() {}.type

// --- Mappers ---

fun PostDiveInterview.toEntity(userId: String): PostDiveInterviewEntity {
    return PostDiveInterviewEntity(
        id = id,
        userId = userId,
        diveId = diveId,
        interviewNumber = interviewNumber,
        createdAt = createdAt,
        updatedAt = updatedAt,
        neuroSensory = neuroSensory.name,
        musculoskeletal = musculoskeletal.name,
        respiratory = respiratory.name,
        headEarsSinus = headEarsSinus.name,
        generalWellbeing = generalWellbeing.name,
        hydrationLitres = hydrationLitres,
        extraAnswers = entityGson.toJson(extraAnswers),
        comments = comments,
        aiAnalysis = aiAnalysis,
        deletedAt = deletedAt,
        syncState = syncState.name,
        syncVersion = syncVersion,
        rejectionCount = rejectionCount,
        lastRejectedAt = lastRejectedAt,
        lastServerVersionSeen = lastServerVersionSeen,
    )
}

/**
 * A null or unrecognised name becomes NONE. For example, a lowercase spelling of a valid constant
 * fails, because valueOf is case-sensitive.
 */
private fun String?.toSeverity(): SymptomSeverity {
    if (this == null) return SymptomSeverity.NONE
    return try {
        SymptomSeverity.valueOf(this)
    } catch (_: Exception) {
        SymptomSeverity.NONE
    }
}

fun PostDiveInterviewEntity.toDomain(): PostDiveInterview {
    // Malformed JSON is caught by runCatching, and a stored JSON null makes fromJson return null.
    // Both cases give an empty list.
    val extraAnswerList: List<ExtraAnswer> = runCatching {
        entityGson.fromJson<List<ExtraAnswer>>(extraAnswers, extraAnswersType) ?: emptyList()
    }.getOrDefault(emptyList())

    return PostDiveInterview(
        id = id,
        diveId = diveId,
        interviewNumber = interviewNumber,
        createdAt = createdAt,
        updatedAt = updatedAt,
        neuroSensory = neuroSensory.toSeverity(),
        musculoskeletal = musculoskeletal.toSeverity(),
        respiratory = respiratory.toSeverity(),
        headEarsSinus = headEarsSinus.toSeverity(),
        generalWellbeing = generalWellbeing.toSeverity(),
        hydrationLitres = hydrationLitres,
        extraAnswers = extraAnswerList,
        comments = comments,
        aiAnalysis = aiAnalysis,
        deletedAt = deletedAt,
        syncState = try {
            // An unknown state name reads back as CLEAN, so that record is no longer treated as
            // pending sync.
            SyncState.valueOf(syncState)
        } catch (_: Exception) {
            SyncState.CLEAN
        },
        syncVersion = syncVersion,
        rejectionCount = rejectionCount,
        lastRejectedAt = lastRejectedAt,
        lastServerVersionSeen = lastServerVersionSeen,
    )
}
