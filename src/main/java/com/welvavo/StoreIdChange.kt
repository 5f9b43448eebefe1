package com.welvavo

import androidx.compose.runtime.MutableState

internal class StoreIdChange(
    private val storeId: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String): Unit {
        // Every keystroke replaces the whole value; blank input is accepted here.
        storeId.value = it
    }
}
