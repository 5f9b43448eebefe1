/*
 * Parses typed text as a Double and stores it as n2 of mix i, then assigns a copied log to the
 * edit state.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class N2Edit(
    private val edit: MutableState<DiveLog>,
    private val i: Int,
) : (String) -> Unit {
    override fun invoke(v: String) {
        val e = edit.value
        val nextMixes =
            edit.value.gasMixes.let { mixes ->
                mixes.toMutableList().also { m ->
                    if (i < m.size) {
                        // An index past the last mix is skipped, yet a copied log is still
                        // assigned.
                        m[i] = m[i].copy(n2 = v.toDoubleOrNull())
                    }
                }
            }
        edit.value = e.copy(gasMixes = nextMixes)
    }
}
