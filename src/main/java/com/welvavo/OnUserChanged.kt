package com.welvavo

import kotlin.jvm.internal.Ref

/**
 * Clears and reloads all user-dependent state when the signed-in user changes.
 *
 * Resets the diver profile to its defaults, then reloads the profile, dive centers,
 * dive professionals and sync state for the new user.
 */
internal fun SettingsViewModel.onUserChanged(user: User?, lastUserId: Ref.ObjectRef<String?>) {
    val newId = user?.id
    // Signing out gives a null id, so sign-out also resets state, while re-emitting the same user
    // reloads nothing.
    if (newId != lastUserId.element) {
        lastUserId.element = newId
        // Clear stale user-dependent state before reloading
        _diverProfile.value = DiverProfile()
        loadProfile()
        loadDiveCenters()
        loadDiveProfessionals()
        loadSyncState()
    }
}
