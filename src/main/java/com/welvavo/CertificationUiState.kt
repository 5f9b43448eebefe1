/*
 * Holds the certification screen's state: loading flag, active tab, records, selected ids and any
 * error.
 */
package com.welvavo

data class CertificationUiState(
    val loading: Boolean = true,
    val tab: CertificationDocumentType? = null,
    val records: List<CertificationRecord> = emptyList(),
    val selectedIds: Set<String> = emptySet(),
    val selectionMode: Boolean = false,
    val errorMessage: String? = null
)
