/*
 * Callback that writes whatever expanded value it receives straight into state.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class SuitTypeExpandedChange(
    private val state: MutableState<Boolean>
) : (Boolean) -> Unit {

    override fun invoke(value: Boolean) {
        state.value = value
    }
}
