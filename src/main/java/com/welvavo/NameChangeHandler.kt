/*
 * Stores edited name text, keeping only its first 80 characters.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class NameChangeHandler(
    private val nameState: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        nameState.value = value.take(80)
    }
}
