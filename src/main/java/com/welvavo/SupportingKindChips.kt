/*
 * Adds a filter chip per supporting document kind to a lazy list; clicking one stores a copy of
 * the draft with that kind.
 */
package com.welvavo

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState

internal fun LazyListScope.supportingKindChips(draftState: MutableState<CertificationRecord>) {
    items(SupportingDocumentKind.entries, key = { it.name }) { kind ->
        FilterChip(
            selected = draftState.value.supportingKind == kind,
            onClick = { draftState.value = draftState.value.copy(supportingKind = kind) },
            label = { Text(kind.name.replace('_', ' '), maxLines = 1) },
        )
    }
}
