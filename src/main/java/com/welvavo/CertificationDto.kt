package com.welvavo

/**
 * Certification record together with its nested `files`.
 */
data class CertificationDto(
    val id: String,
    val externalId: String? = null,
    val createdAt: String? = null,
    val updatedAt: String,
    val deletedAt: String? = null,
    val syncVersion: Long = 0L,
    val isDeleted: Boolean = false,

    val documentType: String,
    val title: String,
    val supportingKind: String? = null,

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

    val ocrStatus: String? = null,
    val ocrSource: String? = null,
    val ocrCompletedAt: String? = null,
    val ocrLanguage: String? = null,
    val ocrRawText: String? = null,
    val ocrConfidence: Double? = null,
    val extractedFields: Map<String, Any>? = null,
    val hasManualOverrides: Boolean = false,
    val userReviewedAt: String? = null,

    val files: List<CertificationFileDto>? = emptyList()
)
