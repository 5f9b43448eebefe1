/*
 * Click handler for one suit type option: stores st in suitType, then closes the menu via
 * suitTypeExpanded.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class SuitTypeItemClick(
    private val st: String,
    private val suitType: MutableState<String>,
    private val suitTypeExpanded: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        suitType.value = st
        suitTypeExpanded.value = false
    }
}
