/*
 * Validates the draft's date strings and, if they pass, hands a copy of the draft to onSave. Each
 * date is parsed with the strict parser. A non-blank value that fails to parse stops with a format
 * message. After that, the order of the dates is checked in a way that depends on the document
 * type. Any error goes into validationErrorDelegate and onSave is skipped; on success the error is
 * cleared before saving.
 */
package com.welvavo

import androidx.compose.runtime.MutableState
import java.time.format.DateTimeFormatter

internal class DraftSaveAction(
    private val onSave: (CertificationRecord) -> Unit,
    private val draftDelegate: MutableState<CertificationRecord>,
    private val dateFormatter: DateTimeFormatter,
    private val validationErrorDelegate: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        val issueDate = parseStrictDate(dateFormatter, draftDelegate.value.issueDate)
        val startDate = parseStrictDate(dateFormatter, draftDelegate.value.effectiveDate)
        val endDate = parseStrictDate(dateFormatter, draftDelegate.value.expiryDate)
        // Null or blank dates are allowed; only a non-blank value that parsed to null is rejected.
        // The checks run in the order issue, start, expiry, so only the first failing field's
        // message is shown.
        if (!draftDelegate.value.issueDate.isNullOrBlank() && issueDate == null) {
            validationErrorDelegate.value = "Issue date must be in YYYY-MM-DD format."
            return
        }
        if (!draftDelegate.value.effectiveDate.isNullOrBlank() && startDate == null) {
            validationErrorDelegate.value = "Start date must be in YYYY-MM-DD format."
            return
        }
        if (!draftDelegate.value.expiryDate.isNullOrBlank() && endDate == null) {
            validationErrorDelegate.value = "Expiry date must be in YYYY-MM-DD format."
            return
        }
        // Certification and supporting documents compare issue with expiry, insurance compares
        // effective with expiry, and any other type skips the order check. isAfter is strict, so
        // the same date on both sides passes.
        when (draftDelegate.value.documentType) {
            CertificationDocumentType.CERTIFICATION,
            CertificationDocumentType.SUPPORTING -> {
                if (issueDate != null && endDate != null && issueDate.isAfter(endDate)) {
                    validationErrorDelegate.value = "Issue date cannot be after expiry date."
                    return
                }
            }
            CertificationDocumentType.INSURANCE -> {
                if (startDate != null && endDate != null && startDate.isAfter(endDate)) {
                    validationErrorDelegate.value = "Start date cannot be after end date."
                    return
                }
            }
            else -> {}
        }
        validationErrorDelegate.value = null
        // Saved drafts are marked as manually corrected with the current UTC time.
        onSave(
            draftDelegate.value.copy(
                hasManualOverrides = true,
                userReviewedAt = nowUtcIso()
            )
        )
    }
}
