/*
 * Applies a reviewed import in which non-conflicting dives are merged in one batch and each
 * conflict is then resolved by its own decision. Updates keep the stored dive's id, while "new"
 * copies get a random UUID. Both cases record an incoming-to-stored id mapping, which importTrips
 * receives together with the skipped incoming ids. Once every conflict is handled, all dives are
 * renumbered and reloaded, and the created, updated and skipped counts are published as the
 * success state.
 */
package com.welvavo

import java.util.UUID

class ConfirmImportAction(
        private val state: ImportUiState.ConflictReview,
        private val viewModel: MyDivesViewModel,
) {
    suspend operator fun invoke() {
        var created = 0
        var updated = 0
        var skipped = 0

        val idMap = mutableMapOf<String, String>()
        val skippedIds = mutableSetOf<String>()
        val importType = if (state.isFit) "fit_import" else "ssrf_import"

        // Non-conflicting dives: merge
        if (state.autoImport.isNotEmpty()) {
            viewModel.repository.mergeDives(importType, state.autoImport)
            created += state.autoImport.size
        }

        // Conflicting dives: apply user decisions
        state.conflicts.forEachIndexed { index, conflict ->
            val decision = state.decisions[index] ?: ConflictDecision.SKIP
            when (decision) {
                ConflictDecision.UPDATE -> {
                    // Overwrite existing with incoming, preserving manual fields
                    val updatedDive =
                            viewModel.repository.preserveManualFields(conflict.incoming.copy(id = conflict.existing.id), conflict.existing)
                    viewModel.repository.updateDive(updatedDive)
                    // Only differing ids need mapping, because when the ids match, references to
                    // the incoming id already point at the stored row.
                    if (conflict.incoming.id != conflict.existing.id) {
                        idMap[conflict.incoming.id] = conflict.existing.id
                    }
                    updated++
                }
                ConflictDecision.SKIP -> {
                    skippedIds.add(conflict.incoming.id)
                    skipped++
                }
                ConflictDecision.NEW -> {
                    // Import as new row with a fresh UUID
                    val newId = UUID.randomUUID().toString()
                    // The fresh id is mapped so that the incoming id handed to importTrips
                    // resolves to the new copy rather than to the existing dive.
                    idMap[conflict.incoming.id] = newId
                    viewModel.repository.mergeDives(importType, listOf(conflict.incoming.copy(id = newId)))
                    created++
                }
            }
        }

        // Renumber all dives, then reload them including soft-deleted ones.
        viewModel.repository.renumberAllDives()
        viewModel._allDives.value = viewModel.repository.loadAllDivesIncludingDeleted()

        // Trip groups are applied only for non-FIT imports, so FIT imports leave trips untouched.
        if (!state.isFit) {
            viewModel.importTrips(state.tripGroups, idMap, skippedIds)
        }

        viewModel._importState.value =
                ImportUiState.Success(created, updated, skipped)
    }
}
