/*
 * Composable hint for the max-dives value that draws small warning text when the number falls
 * outside 1..2000 and draws nothing otherwise.
 */
package com.welvavo

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class MaxDivesRangeHint(
    private val maxDivesValue: Int?
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Only an entered value outside the range shows the hint
        if (maxDivesValue != null && maxDivesValue !in 1..2000) {
            Text(
                "Allowed range: 1-2000",
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}
