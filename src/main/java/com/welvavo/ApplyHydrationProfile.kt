/*
 * Passes the given diver profile to the view model's hydration setter.
 */
package com.welvavo

internal suspend fun applyHydrationProfile(
    viewModel: PreDiveViewModel,
    planningProfile: DiverProfile,
) {
    viewModel.setHydrationProfile(planningProfile)
}
