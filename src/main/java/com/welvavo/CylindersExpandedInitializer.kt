/*
 * Each invocation creates an independent Compose MutableState with an initial value of false.
 */
package com.welvavo

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object CylindersExpandedInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> =
        mutableStateOf(false)
}
