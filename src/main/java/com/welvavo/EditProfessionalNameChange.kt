/*
 * Text-change callback that stores each new name as typed; trimming and validation happen only on
 * save.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class EditProfessionalNameChange(
private val nameState: MutableState<String>
) : (String) -> Unit {
override fun invoke(it: String) {
    nameState.value = it
}
}
