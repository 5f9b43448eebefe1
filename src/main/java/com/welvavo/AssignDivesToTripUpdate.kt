/*
 * Publishes an already-computed dive list, then leaves select mode and clears every selected id.
 */
package com.welvavo

class AssignDivesToTripUpdate(
        private val viewModel: MyDivesViewModel,
        private val updated: List<DiveLog>,
) {
    suspend operator fun invoke() {
        viewModel._allDives.value = updated
        viewModel._isSelectMode.value = false
        viewModel._selectedIds.value = setOf()
    }
}
