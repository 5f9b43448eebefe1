/*
 * Parses typed text as a Double and writes it as the mod of mix i, then replaces the edited log
 * with a copy.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ModEdit(
    private val edit: MutableState<DiveLog>,
    private val i: Int,
) : (String) -> Unit {
    override fun invoke(v: String) {
        val e = edit.value
        val nextMixes =
            edit.value.gasMixes.let { mixes ->
                mixes.toMutableList().also { m ->
                    if (i < m.size) {
                        // Text such as "abc" or "" stores null.
                        m[i] = m[i].copy(mod = v.toDoubleOrNull())
                    }
                }
            }
        edit.value = e.copy(gasMixes = nextMixes)
    }
}
