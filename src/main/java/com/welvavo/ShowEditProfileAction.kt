/*
 * Invoking it sets the edit-profile flag to true in the shared state.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ShowEditProfileAction(
    private val showEditProfile: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showEditProfile.value = true
    }
}
