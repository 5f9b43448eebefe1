/*
 * Click handler for one size option: stores that option in size and closes the menu by clearing
 * sizeExpanded.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class SizeMenuItemClick(
    private val s: String,
    private val size: MutableState<String>,
    private val sizeExpanded: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        size.value = s
        sizeExpanded.value = false
    }
}
