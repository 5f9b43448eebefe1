/*
 * Every call yields a new Compose MutableState set to false, never a cached one.
 */
package com.welvavo

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object DcImportExpandedInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> =
        mutableStateOf(false)
}
