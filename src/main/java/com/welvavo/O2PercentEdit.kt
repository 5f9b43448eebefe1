package com.welvavo

import androidx.compose.runtime.MutableState

internal class O2PercentEdit(
    private val o2Text: MutableState<String>,
    private val edit: MutableState<DiveLog>,
    private val i: Int,
) : (String) -> Unit {
    override fun invoke(v: String) {
            o2Text.value = v
            // Only whole percentages from 1 to 100 update the mix; the text is kept as typed.
            v.toIntOrNull()?.takeIf { it in 1..100 }?.let { p ->
                val e = edit.value
                val nextMixes = edit.value.gasMixes.toMutableList()
                // An index past the end leaves the mixes unchanged.
                if (i < nextMixes.size) {
                    // Dividing by 100.0 keeps the fraction: "32" gives 0.32, where p / 100 would
                    // give 0.
                    nextMixes[i] = nextMixes[i].copy(oxygen = p / 100.0)
                }
                edit.value = e.copy(gasMixes = nextMixes)
            }
    }
}
