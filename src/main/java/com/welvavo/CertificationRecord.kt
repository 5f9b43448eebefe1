/*
 * Holds one certification or supporting document as an immutable value, grouping identity and
 * timestamps, sync bookkeeping, issuer and holder details, OCR results with per-field extractions,
 * attached file metadata and rejection counters. Every property is a val with a default, so a
 * record can be built from only the values at hand, and changing one means making a new instance,
 * for example with copy.
 */
package com.welvavo

import java.util.UUID

/**
 * Each construction without arguments gets a fresh random id, and createdAt and updatedAt call
 * nowUtcIso separately, so their values may differ.
 */
data class CertificationRecord(
    val id: String = UUID.randomUUID().toString(),
    val externalId: String? = null,
    val createdAt: String = nowUtcIso(),
    val updatedAt: String = nowUtcIso(),
    val deletedAt: String? = null,
    val syncState: SyncState = SyncState.CLEAN,
    val syncVersion: Long = 0,
    val documentType: CertificationDocumentType = CertificationDocumentType.CERTIFICATION,
    val title: String = "Untitled Document",
    val supportingKind: SupportingDocumentKind? = null,

    val issuerAgency: String? = null,
    val issuerAgencyCustom: String? = null,
    val level: String? = null,
    val levelCustom: String? = null,
    val insuranceProvider: String? = null,
    val insurancePlan: String? = null,

    val holderName: String? = null,
    val documentNumber: String? = null,
    val issueDate: String? = null,
    val effectiveDate: String? = null,
    val expiryDate: String? = null,
    val birthDate: String? = null,
    val instructorName: String? = null,
    val instructorNumber: String? = null,
    val issuingDiveCenter: String? = null,
    val country: String? = null,
    val isoQualification: String? = null,
    val coverageType: String? = null,
    val emergencyContactNumber: String? = null,
    val notes: String? = null,

    val ocrStatus: OcrStatus = OcrStatus.NOT_STARTED,
    val ocrSource: OcrSource? = null,
    val ocrCompletedAt: String? = null,
    val ocrLanguage: String? = null,
    val ocrRawText: String? = null,
    val ocrConfidence: Double? = null,
    val extractedFields: Map<String, OcrFieldValue> = emptyMap(),
    val hasManualOverrides: Boolean = false,
    val userReviewedAt: String? = null,

    val files: List<CertificationFileMeta> = emptyList(),

    val rejectionCount: Int = 0,
    val lastRejectedAt: String? = null,
    val lastServerVersionSeen: Long? = null,
) {
    // Computed on each read from deletedAt, so it cannot drift from it; any non-null deletedAt
    // counts as deleted.
    val isDeleted: Boolean get() = deletedAt != null
}
