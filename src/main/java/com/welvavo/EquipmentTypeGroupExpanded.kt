/*
 * Creates a new observable Compose Boolean state that starts at true, fresh on every call.
 */
package com.welvavo

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object EquipmentTypeGroupExpanded : () -> MutableState<Boolean> {
    override operator fun invoke(): MutableState<Boolean> = mutableStateOf(true)
}
