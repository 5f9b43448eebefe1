/*
 * Composable hint for the service-interval value that shows small warning text when the number
 * lies outside 1..120 and nothing otherwise.
 */
package com.welvavo

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ServiceIntervalRangeHint(
    private val serviceIntervalValue: Int?
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Only an entered value outside the range shows the hint
        if (serviceIntervalValue != null && serviceIntervalValue !in 1..120) {
            Text(
                "Allowed range: 1-120",
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}
