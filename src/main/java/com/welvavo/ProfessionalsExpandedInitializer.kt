/*
 * Every invocation allocates a new Compose MutableState initialised to false, unrelated to earlier
 * calls.
 */
package com.welvavo

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ProfessionalsExpandedInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> =
        mutableStateOf(false)
}
