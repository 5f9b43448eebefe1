/*
 * Steps the shared selected minute forward by one on each call.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

private class BriefingMinuteIncrement(
    private val selectedMinute: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        // The modulo wraps 59 back to 0.
        selectedMinute.value = (selectedMinute.value + 1) % 60
    }
}
