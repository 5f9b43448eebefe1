package com.welvavo

/**
 * Being a suspend function, this can only be called from coroutines.
 */
private suspend fun applyHydrationProfile(
    viewModel: PreDiveViewModel,
    planningProfile: DiverProfile,
) {
    viewModel.setHydrationProfile(planningProfile)
}
