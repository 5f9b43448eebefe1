/*
 * Text-change callback that stores each new member ID as typed; trimming happens only on save.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class EditProfessionalMemberIdChange(
private val memberIdState: MutableState<String>
) : (String) -> Unit {
override fun invoke(it: String) {
    memberIdState.value = it
}
}
