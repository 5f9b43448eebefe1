/*
 * A callback that only ever sets the shared showSyncLog flag to true and never clears it.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class OpenSyncLog(private val showSyncLog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showSyncLog.value = true
    }
}
