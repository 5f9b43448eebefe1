package com.welvavo

import androidx.compose.runtime.MutableState

internal class NameChangeHandler(
    private val name: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        // Longer input is cut to its first 80 chars rather than rejected.
        name.value = value.take(80)
    }
}
