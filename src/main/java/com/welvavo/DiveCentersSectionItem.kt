/*
 * Renders the dive centers entry of a lazy settings list as a collapsible card. The subtitle
 * summarises the centers, a shared flag controls expansion, and the body lists the centers with an
 * action that raises the add-center flag.
 */
package com.welvavo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class DiveCentersSectionItem(
  private val diveCentersExpanded: MutableState<Boolean>,
  private val diveCenters: State<List<DiveCenter>>,
  private val viewModel: SettingsViewModel,
  private val showAddDiveCenter: MutableState<Boolean>,
) {
  @Composable
  fun LazyItemScope.Content() {
    val subtitle = diveCentersSubtitle(readDiveCenters(diveCenters))
    val expanded = isDiveCentersExpanded(diveCentersExpanded)
    // Reads the flag when clicked and writes back its negation, so each click switches between
    // expanded and collapsed.
    val onToggle = {
      setDiveCentersExpanded(diveCentersExpanded, !isDiveCentersExpanded(diveCentersExpanded))
    }
    SettingsSectionCard(
      "Dive Centers",
      subtitle,
      expanded,
      onToggle,
    ) {
      // The list is read again inside the card body rather than reused from the subtitle step.
      val centers = readDiveCenters(diveCenters)
      DiveCentersContent(
        centers,
        viewModel,
        { setShowAddDiveCenter(showAddDiveCenter, true) },
      )
    }
  }
}
