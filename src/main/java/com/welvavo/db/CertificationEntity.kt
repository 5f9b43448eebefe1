package com.welvavo.db

/**
 * As a data class, equals and hashCode cover every property, including syncVersion, rejectionCount
 * and lastServerVersionSeen, so rows with identical document content compare unequal when their
 * sync bookkeeping differs. extractedFields and files are non-null, so every row needs a value
 * even with nothing extracted or attached.
 */
data class CertificationEntity(
    val id: String,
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
