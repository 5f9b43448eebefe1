/*
 * Shows the profile weight with one decimal place, so 68 renders as 68.0; it draws nothing when
 * the weight is null.
 */
package com.welvavo

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class TripWeightLabel(
    private val diverProfile: DiverProfile,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val weightKg = diverProfile.weightKg
        if (weightKg != null) {
            Text("%.1f".format(weightKg))
        }
    }
}
