/*
 * Hides the service date picker when invoked, for use as a plain dismiss callback.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ServicePickerDismiss(
    private val showServicePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() { showServicePicker.value = false }
}
