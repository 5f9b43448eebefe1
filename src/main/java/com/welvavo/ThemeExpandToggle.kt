/*
 * A callback that negates the shared themeExpanded flag on each call, for example turning false
 * into true.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ThemeExpandToggle(private val themeExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        themeExpanded.value = !themeExpanded.value
    }
}
