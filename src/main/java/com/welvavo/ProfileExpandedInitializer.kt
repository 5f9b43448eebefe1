/*
 * Each call creates a fresh Compose MutableState holding false as its start value.
 */
package com.welvavo

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ProfileExpandedInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> =
        mutableStateOf(false)
}
