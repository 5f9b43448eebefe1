/*
 * Steps the shared selected minute back by one on each call.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

private class BriefingMinuteDecrement(
    private val selectedMinute: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        // Adding 59 instead of subtracting 1 avoids negatives, so 0 becomes 59.
        selectedMinute.value = (selectedMinute.value + 59) % 60
    }
}
