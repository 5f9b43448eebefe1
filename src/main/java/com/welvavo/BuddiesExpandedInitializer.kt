/*
 * Each call hands back a fresh Compose MutableState starting at false.
 */
package com.welvavo

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object BuddiesExpandedInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> =
        mutableStateOf(false)
}
