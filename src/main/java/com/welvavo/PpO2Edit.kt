/*
 * Parses typed text as a Double and stores it as ppO2 of mix i in a copied dive log.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class PpO2Edit(
    private val edit: MutableState<DiveLog>,
    private val i: Int,
) : (String) -> Unit {
    override fun invoke(v: String) {
        val e = edit.value
        val nextMixes =
            edit.value.gasMixes.let { mixes ->
                mixes.toMutableList().also { m ->
                    if (i < m.size) {
                        m[i] = m[i].copy(ppO2 = v.toDoubleOrNull())
                    }
                }
            }
        // The list is copied, so the previous log's gasMixes is left unchanged.
        edit.value = e.copy(gasMixes = nextMixes)
    }
}
