/*
 * Adds one checkbox row per professional to a lazy list, where tapping anywhere on a row toggles
 * that id in the shared selection set.
 */
package com.welvavo

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

private class ProfessionalPickerModalItems(
  private val allProfessionals: List<DiveProfessional>,
  private val selectedIds: MutableState<Set<String>>
) : (LazyListScope) -> Unit {
  override fun invoke(scope: LazyListScope) {
    val list = this.allProfessionals
    val state = this.selectedIds
    scope.items(list) { professional ->
      val checked = professional.id in state.value
      Row(
          modifier = Modifier.fillMaxWidth().clickable {
            // Assigns a new set rather than changing the old one, so the state sees a new value;
            // checked is the value captured when the row was composed.
            state.value = if (checked) state.value - professional.id else state.value + professional.id
          },
          verticalAlignment = Alignment.CenterVertically
      ) {
        // The null callback leaves the checkbox display-only, so the row click is the only toggle.
        Checkbox(checked = checked, onCheckedChange = null)
        Text(professional.name)
      }
    }
  }
}
