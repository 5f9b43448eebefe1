/*
 * Hides the next-service date picker when invoked, for use as a plain dismiss callback.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class NextServicePickerDismiss(
    private val showNextServicePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() { showNextServicePicker.value = false }
}
