package com.welvavo

import kotlinx.coroutines.flow.FlowCollector

/**
 * Observes the auth [User] flow: loads dive data on login, clears all
 * dive state on logout.
 *
 * Tracks the previous emitted [User.id] via the supplied viewmodel's
 * `lastSeenUserId` field so emissions for the same user are ignored.
 */
class UserChangeCollector(
        private val viewModel: MyDivesViewModel,
) : FlowCollector<User?>
{
    override suspend fun emit(value: User?) {
        val newId = value?.id
        // Emitting the same id twice is a no-op, including null after null on repeated logouts, so
        // re-emissions neither reload nor wipe state.
        if (newId == viewModel.lastSeenUserId)
        {
            return
        }
        // Recorded before clearing or loading, so the next emission compares against this user.
        viewModel.lastSeenUserId = newId
        if (newId == null)
        {
            // Logout: drop every dive-scoped field.
            viewModel._allDives.value = emptyList()
            viewModel._trips.value = emptyList()
            viewModel._selectedDive.value = null
            viewModel._selectedIds.value = setOf()
            viewModel._isSelectMode.value = false
            viewModel._deviceFilter.value = null
            viewModel._showInvalidDives.value = false
            viewModel._isAiSearchMode.value = false
            viewModel._aiFilteredIds.value = null
            viewModel._aiSearchState.value = AiSearchState.Idle
            viewModel._plannedDives.value = emptyList()
            viewModel._wishlistSites.value = emptyList()
        }
        else
        {
            // Covers both a first login and a switch between two non-null users.
            viewModel.loadDives()
            viewModel.loadTrips()
            viewModel.refreshPlannedDives()
            viewModel.refreshWishlistSites()
        }
    }
}
