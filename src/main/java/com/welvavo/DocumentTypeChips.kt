/*
 * Adds a filter chip per certification document type to a lazy list; a chip shows as selected when
 * the draft's type matches, and clicking it stores a copy of the draft with that type.
 */
package com.welvavo

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState

internal fun LazyListScope.documentTypeChips(draftState: MutableState<CertificationRecord>) {
    // Enum names serve as item keys, keeping each chip's identity stable.
    items(CertificationDocumentType.entries, key = { it.name }) { docType ->
        FilterChip(
            selected = draftState.value.documentType == docType,
            onClick = { draftState.value = draftState.value.copy(documentType = docType) },
            label = { Text(when (docType) {
                CertificationDocumentType.CERTIFICATION -> "Certifications"
                CertificationDocumentType.INSURANCE -> "Insurance"
                CertificationDocumentType.SUPPORTING -> "Supporting"
            }, maxLines = 1) },
        )
    }
}
