/*
 * Builds the picker's result string from the shared selection and free-text states as they stand
 * at the moment of the call, then passes it to the callback.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

/** Joins the names of the selected professionals and the comma-separated free text into one string. */
private class ProfessionalPickerModalConfirm(
  private val onProfessionalsSelected: (String) -> Unit,
  private val selectedIds: MutableState<Set<String>>,
  private val allProfessionals: List<DiveProfessional>,
  private val freeText: MutableState<String>
) : () -> Unit {
  override fun invoke() {
    val selectedNames: MutableList<String> = mutableListOf<String>()
    // Names follow the set's iteration order, and an id with no matching professional is dropped.
    for (id in selectedIds.value) {
      val prof = allProfessionals.find { it.id == id }
      if (prof != null) {
        selectedNames.add(prof.name)
      }
    }
    if (!freeText.value.isBlank()) {
      // Example: selected name "Cy" with free text "x, ,y" splits into "x", " " and "y"; the blank
      // piece is skipped, giving "Cy, x, y".
      for (s in freeText.value.split(",")) {
        val trimmed = s.trim()
        if (!trimmed.isBlank()) {
          selectedNames.add(trimmed)
        }
      }
    }
    onProfessionalsSelected.invoke(selectedNames.joinToString(", "))
  }
}
