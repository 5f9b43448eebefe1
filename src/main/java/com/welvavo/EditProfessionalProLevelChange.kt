/*
 * Text-change callback that stores each new pro level as typed; trimming happens only on save.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class EditProfessionalProLevelChange(
private val proLevelState: MutableState<String>
) : (String) -> Unit {
override fun invoke(it: String) {
    proLevelState.value = it
}
}
