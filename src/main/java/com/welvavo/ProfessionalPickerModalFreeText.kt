/*
 * Copies each text change into the shared free-text state that the confirm step reads.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

private class ProfessionalPickerModalFreeText(
  private val freeText: MutableState<String>
) : (String) -> Unit {
  override fun invoke(text: String) {
    freeText.value = text
  }
}
