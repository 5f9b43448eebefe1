/*
 * Callable that writes its fixed index into the shared selected index state when invoked.
 */
package com.welvavo

import androidx.compose.runtime.MutableIntState

internal class SelectDcLogIndex(
    private val index: Int,
    private val selectedIndexState: MutableIntState
) : () -> Unit {

    override fun invoke() {
        selectedIndexState.intValue = index
    }
}
