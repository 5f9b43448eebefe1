/*
 * Renders the buddies entry of a lazy settings list as a collapsible card. The subtitle is built
 * from the current buddy list, and the card's open state comes from a shared flag that the toggle
 * flips.
 */
package com.welvavo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class BuddiesSectionItem(
  private val buddiesExpanded: MutableState<Boolean>,
  private val buddies: State<List<Buddy>>,
  private val viewModel: SettingsViewModel,
  private val showAddBuddy: MutableState<Boolean>,
) {
  @Composable
  fun LazyItemScope.Content() {
    val subtitle = buddiesSubtitle(readBuddies(buddies))
    val expanded = isBuddiesExpanded(buddiesExpanded)
    val onToggle = BuddiesExpandToggle(buddiesExpanded)
    SettingsSectionCard("Buddies", subtitle, expanded, onToggle) {
      // BuddiesSection returns a value that is called like a function, with the enclosing scope
      // passed in as `this`.
      BuddiesSection(viewModel, buddies, showAddBuddy)(this)
    }
  }
}
