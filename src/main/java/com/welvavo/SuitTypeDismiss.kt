/*
 * Dismiss callback that closes the menu by setting expanded to false.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class SuitTypeDismiss(
    private val expanded: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        expanded.value = false
    }
}
