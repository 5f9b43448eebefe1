package com.welvavo.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.reflect.TypeToken
import com.welvavo.CertificationDocumentType
import com.welvavo.CertificationFileMeta
import com.welvavo.CertificationRecord
import com.welvavo.OcrFieldValue
import com.welvavo.OcrSource
import com.welvavo.OcrStatus
import com.welvavo.SupportingDocumentKind
import com.welvavo.SyncState
import java.lang.reflect.Type

@Entity(tableName = "certification_records")
data class CertificationEntity(
    @PrimaryKey val id: String,
    val userId: String,
    val externalId: String?,
    val createdAt: String,
    val updatedAt: String,
    val deletedAt: String?,
    val syncState: String,
    val syncVersion: Long,
    val documentType: String,
    val title: String,
    val supportingKind: String?,
    val issuerAgency: String?,
    val issuerAgencyCustom: String?,
    val level: String?,
    val levelCustom: String?,
    val insuranceProvider: String?,
    val insurancePlan: String?,
    val holderName: String?,
    val documentNumber: String?,
    val issueDate: String?,
    val effectiveDate: String?,
    val expiryDate: String?,
    val birthDate: String?,
    val instructorName: String?,
    val instructorNumber: String?,
    val issuingDiveCenter: String?,
    val country: String?,
    val isoQualification: String?,
    val coverageType: String?,
    val emergencyContactNumber: String?,
    val notes: String?,
    val ocrStatus: String,
    val ocrSource: String?,
    val ocrCompletedAt: String?,
    val ocrLanguage: String?,
    val ocrRawText: String?,
    val ocrConfidence: Double?,
    val extractedFields: String,
    val hasManualOverrides: Boolean,
    val userReviewedAt: String?,
    val files: String,
    /** How many times this record has been rejected by the server. */
    val rejectionCount: Int,
    /** Timestamp of the most recent rejection, if any. */
    val lastRejectedAt: String?,
    /** The last server version seen for this record, if any. */
    val lastServerVersionSeen: Long?
)

/**
 * TypeToken keeps the element type that erasure would otherwise lose. Without it, Gson would build
 * LinkedTreeMap elements instead of CertificationFileMeta.
 */
private val filesType: Type = object : TypeToken<List<CertificationFileMeta>>() {}.type
/**
 * Captures the full Map<String, OcrFieldValue> type, so that each value is deserialized as an
 * OcrFieldValue rather than a generic map.
 */
private val extractedFieldsType: Type = object : TypeToken<Map<String, OcrFieldValue>>() {}.type

/**
 * userId comes from the caller and not from the record. Nullable enums stay null instead of
 * becoming a string. An empty map or list is written as "{}" or "[]" rather than null, which keeps
 * the non-null JSON columns valid.
 */
fun CertificationRecord.toEntity(userId: String): CertificationEntity = CertificationEntity(
    id = id,
    userId = userId,
    externalId = externalId,
    createdAt = createdAt,
    updatedAt = updatedAt,
    deletedAt = deletedAt,
    syncState = syncState.name,
    syncVersion = syncVersion,
    documentType = documentType.name,
    title = title,
    supportingKind = supportingKind?.name,
    issuerAgency = issuerAgency,
    issuerAgencyCustom = issuerAgencyCustom,
    level = level,
    levelCustom = levelCustom,
    insuranceProvider = insuranceProvider,
    insurancePlan = insurancePlan,
    holderName = holderName,
    documentNumber = documentNumber,
    issueDate = issueDate,
    effectiveDate = effectiveDate,
    expiryDate = expiryDate,
    birthDate = birthDate,
    instructorName = instructorName,
    instructorNumber = instructorNumber,
    issuingDiveCenter = issuingDiveCenter,
    country = country,
    isoQualification = isoQualification,
    coverageType = coverageType,
    emergencyContactNumber = emergencyContactNumber,
    notes = notes,
    ocrStatus = ocrStatus.name,
    ocrSource = ocrSource?.name,
    ocrCompletedAt = ocrCompletedAt,
    ocrLanguage = ocrLanguage,
    ocrRawText = ocrRawText,
    ocrConfidence = ocrConfidence,
    extractedFields = entityGson.toJson(extractedFields),
    hasManualOverrides = hasManualOverrides,
    userReviewedAt = userReviewedAt,
    files = entityGson.toJson(files),
    rejectionCount = rejectionCount,
    lastRejectedAt = lastRejectedAt,
    lastServerVersionSeen = lastServerVersionSeen,
)

/**
 * Each required enum is parsed with valueOf inside runCatching. For example, a syncState of
 * "PENDING_X", which matches no constant, reads back as SyncState.CLEAN. Likewise, documentType
 * falls back to CERTIFICATION and ocrStatus to NOT_STARTED. Nullable enums with an unknown name
 * become null.
 */
fun CertificationEntity.toDomain(): CertificationRecord = CertificationRecord(
    id = id,
    externalId = externalId,
    createdAt = createdAt,
    updatedAt = updatedAt,
    deletedAt = deletedAt,
    syncState = runCatching { SyncState.valueOf(syncState) }.getOrDefault(SyncState.CLEAN),
    syncVersion = syncVersion,
    documentType = runCatching { CertificationDocumentType.valueOf(documentType) }.getOrDefault(CertificationDocumentType.CERTIFICATION),
    title = title,
    supportingKind = supportingKind?.let { runCatching { SupportingDocumentKind.valueOf(it) }.getOrNull() },
    issuerAgency = issuerAgency,
    issuerAgencyCustom = issuerAgencyCustom,
    level = level,
    levelCustom = levelCustom,
    insuranceProvider = insuranceProvider,
    insurancePlan = insurancePlan,
    holderName = holderName,
    documentNumber = documentNumber,
    issueDate = issueDate,
    effectiveDate = effectiveDate,
    expiryDate = expiryDate,
    birthDate = birthDate,
    instructorName = instructorName,
    instructorNumber = instructorNumber,
    issuingDiveCenter = issuingDiveCenter,
    country = country,
    isoQualification = isoQualification,
    coverageType = coverageType,
    emergencyContactNumber = emergencyContactNumber,
    notes = notes,
    ocrStatus = runCatching { OcrStatus.valueOf(ocrStatus) }.getOrDefault(OcrStatus.NOT_STARTED),
    ocrSource = ocrSource?.let { runCatching { OcrSource.valueOf(it) }.getOrNull() },
    ocrCompletedAt = ocrCompletedAt,
    ocrLanguage = ocrLanguage,
    ocrRawText = ocrRawText,
    ocrConfidence = ocrConfidence,
    extractedFields = runCatching {
        // Gson returns null for empty input or the literal "null", which the elvis operator turns
        // into an empty map. Malformed JSON throws, and runCatching maps that to an empty map too.
        entityGson.fromJson<Map<String, OcrFieldValue>>(extractedFields, extractedFieldsType) ?: emptyMap()
    }.getOrDefault(emptyMap()),
    hasManualOverrides = hasManualOverrides,
    userReviewedAt = userReviewedAt,
    files = runCatching {
        // A corrupt files column loads as a record with no attachments instead of failing the
        // read. The null and exception handling is the same as for extractedFields.
        entityGson.fromJson<List<CertificationFileMeta>>(files, filesType) ?: emptyList()
    }.getOrDefault(emptyList()),
    rejectionCount = rejectionCount,
    lastRejectedAt = lastRejectedAt,
    lastServerVersionSeen = lastServerVersionSeen,
)
