/*
 * Shows the profile height with no decimals, so 172.6 renders as 173; it draws nothing when the
 * height is null.
 */
package com.welvavo

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class TripHeightLabel(
    private val diverProfile: DiverProfile,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val heightCm = diverProfile.heightCm
        if (heightCm != null) {
            Text("%.0f".format(heightCm))
        }
    }
}
