/*
 * Builds the collapsible diver profile card. The header subtitle is derived from the current
 * profile, and tapping the header flips the shared profileExpanded flag. The card body shows the
 * profile with an edit action that sets showDiverProfile to true.
 */
package com.welvavo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

// --- DiverProfileItem ---

internal class DiverProfileItem(
    private val profileExpanded: MutableState<Boolean>,
    private val diverProfile: State<DiverProfile>,
    private val showDiverProfile: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        val profile = diverProfile.value
        val subtitle = diverProfileSubtitle(profile)
        // Keyed on the state object, so the toggle lambda is rebuilt only if a different
        // MutableState is supplied.
        val onToggle = remember(profileExpanded) { { profileExpanded.value = !profileExpanded.value } }
        SettingsSectionCard(
            title = "Diver Profile",
            subtitle = subtitle,
            expanded = profileExpanded.value,
            onToggle = onToggle
        ) {
            // Shadows the outer profile with a fresh read of the same state, taken inside the
            // card's content lambda.
            val profile = diverProfile.value
            // Remembered with no key, so the edit lambda keeps the showDiverProfile instance
            // captured on first composition.
            val onEdit = remember { { showDiverProfile.value = true } }
            DiverProfileContent(profile = profile, onEdit = onEdit)
        }
    }
}
