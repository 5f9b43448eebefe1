/*
 * Callback that stores each edit of the name field into its shared state.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class NameChange(
    private val name: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String): Unit {
        name.value = it
    }
}
