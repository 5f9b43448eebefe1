/*
 * Renders the professionals entry of a lazy settings list as a collapsible card. Both the subtitle
 * and the body take the professionals together with the dive centers. A shared flag holds the
 * expanded state, and the body's add action raises the add-professional flag.
 */
package com.welvavo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class ProfessionalsSectionItem(
  private val professionalsExpanded: MutableState<Boolean>,
  private val diveProfessionals: State<List<DiveProfessional>>,
  private val diveCenters: State<List<DiveCenter>>,
  private val viewModel: SettingsViewModel,
  private val showAddProfessional: MutableState<Boolean>,
) {
  @Composable
  fun LazyItemScope.Content() {
    val subtitle =
      professionalsSubtitle(
        readProfessionals(diveProfessionals),
        readDiveCenters(diveCenters),
      )
    val expanded = isProfessionalsExpanded(professionalsExpanded)
    // Uses the same pattern as the other sections: it reads the current value at click time and
    // writes back its negation.
    val onToggle = {
      setProfessionalsExpanded(professionalsExpanded, !isProfessionalsExpanded(professionalsExpanded))
    }
    SettingsSectionCard(
      "Professionals",
      subtitle,
      expanded,
      onToggle,
    ) {
      // Both lists are read again inside the body instead of reusing the values read for the
      // subtitle.
      val professionals = readProfessionals(diveProfessionals)
      val centers = readDiveCenters(diveCenters)
      ProfessionalsContent(
        professionals,
        centers,
        viewModel,
        { setShowAddProfessional(showAddProfessional, true) },
      )
    }
  }
}
