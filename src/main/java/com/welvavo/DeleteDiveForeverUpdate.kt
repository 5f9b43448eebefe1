package com.welvavo

class DeleteDiveForeverUpdate(
        private val viewModel: MyDivesViewModel,
        private val updated: List<DiveLog>,
) {
    suspend operator fun invoke() {
        viewModel._allDives.value = updated
        // Cleared whichever dive was deleted, since it may have been the selected one.
        viewModel._selectedDive.value = null
        // Clear the invalid filter once no invalid dives remain
        if (viewModel._showInvalidDives.value && updated.none { it.isInvalidDive() }) {
            viewModel._showInvalidDives.value = false
        }
    }
}
