/*
 * Renders the pre-dive hydration panel: a water glass counter, a hydration summary and two
 * stimulant intake fields. Every number shown comes in already computed, as the liter parameters
 * and hydrationUi, so this code only formats values and sends user actions back through
 * PreDiveViewModel calls or the AlcoholTextChange callback. The target, trajectory and next-dive
 * lines appear only when hydrationUi.hasTarget is true. The stimulant fields keep local text state
 * keyed on the stored values, so typed text survives recomposition until the stored value itself
 * changes.
 */
package com.welvavo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Does no hydration math itself: consumed, target, remaining and expected liters are passed in
 * separately from hydrationUi and only formatted here, and the two stimulant text parameters are
 * used only as starting field text when the matching stored value is nonzero.
 */
@Composable
internal fun BriefingPlannerContent(
    hydrationUi: BriefingHydrationUiState,
    consumedLiters: Double,
    targetLiters: Double,
    remainingLiters: Double,
    expectedLiters: Double,
    profile: DiverProfile?,
    viewModel: PreDiveViewModel,
    alcoholUnitsLast12hText: String,
    caffeineServingsLast8hText: String
) {
    Column(
        modifier = Modifier.padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Shared by the summary lines and by the floating labels of both stimulant fields, so
        // changing them resizes both areas.
        val compactLabelStyle = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp)
        val compactValueStyle = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Hydration",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Water",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold
            )
            // Disabled at zero glasses, so this button cannot push the count below zero; the +1
            // button has no upper limit here.
            FilledTonalIconButton(
                onClick = {
                    viewModel.removeHydrationGlass()
                },
                enabled = hydrationUi.consumedGlasses > 0,
                modifier = Modifier.size(30.dp)
            ) {
                Text("-1", style = MaterialTheme.typography.labelSmall)
            }
            Spacer(modifier = Modifier.width(6.dp))
            FilledTonalIconButton(
                onClick = {
                    viewModel.addHydrationGlass()
                },
                modifier = Modifier.size(30.dp)
            ) {
                Text("+1", style = MaterialTheme.typography.labelSmall)
            }
        }

        if (hydrationUi.hasTarget) {
            // With a target the count reads as a fraction, for example 3 of 8 glasses gives "3/8".
            Text(
                text = "Consumed glasses: ${hydrationUi.consumedGlasses}/${hydrationUi.targetGlasses}",
                style = compactValueStyle,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // String.format without a Locale uses the device default, so 1.5 prints as "1.50" or,
            // in some locales, "1,50".
            Text(
                text = "Consumed volume: ${String.format("%.2f", consumedLiters)}L / ${String.format("%.2f", targetLiters)}L"
               , style = compactValueStyle,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        } else {
            Text(
                text = "Consumed glasses: ${hydrationUi.consumedGlasses}",
                style = compactValueStyle,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Text(
                text = "Consumed volume: ${String.format("%.2f", consumedLiters)}L",
                style = compactValueStyle,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        if (hydrationUi.hasTarget) {
            // The percentage left is 100 minus completionPercent, so 65% complete shows "35%
            // left"; the text switches to a fixed color once remainingMl is zero or below.
            Text(
                text = "Remaining: ${String.format("%.2f", remainingLiters)}L (${100 - hydrationUi.completionPercent}% left)",
                style = compactValueStyle,
                color = if (hydrationUi.remainingMl > 0.0) MaterialTheme.colorScheme.onSurfaceVariant else Color(0xFF2E7D32)
            )
            // Both when expressions cover every listed enum value, so adding a status value makes
            // them fail to compile until it gets a label.
            val statusText = when (hydrationUi.trajectoryStatus) {
                HydrationTrajectoryStatus.ON_TRACK -> "On track"
                HydrationTrajectoryStatus.BEHIND -> "Behind"
                HydrationTrajectoryStatus.AHEAD -> "Ahead"
                HydrationTrajectoryStatus.UNKNOWN -> "Unknown"
            }
            val nextDiveStatusText = when (hydrationUi.nextDiveStatus) {
                HydrationReadinessStatus.READY -> "Ready"
                HydrationReadinessStatus.BORDERLINE -> "Borderline"
                HydrationReadinessStatus.NOT_READY -> "Not ready"
                HydrationReadinessStatus.UNKNOWN -> "Unknown"
            }
            Text(
                text = "Expected by now: ${String.format("%.2f", expectedLiters)}L",
                style = compactValueStyle,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // The ratio prints with two decimals and an "x" suffix, for example 0.8 becomes
            // "0.80x".
            Text(
                text = "Trajectory status: $statusText (${String.format("%.2f", hydrationUi.trajectoryRatio)}x)",
                style = compactValueStyle,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // The deficit is held in milliliters and divided by 1000 for display, so 750 ml reads
            // "0.75L".
            Text(
                text = "Current deficit: ${String.format("%.2f", hydrationUi.hydrationDeficitMl / 1000.0)}L",
                style = compactValueStyle,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // When nextDiveOrder is null the dive number is dropped from the label but the status
            // is still shown.
            Text(
                text = hydrationUi.nextDiveOrder?.let { "Next dive status (Dive $it): $nextDiveStatusText" } ?: "Next dive status: $nextDiveStatusText",
                style = compactValueStyle,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // The catch-up line needs a known next dive, a positive catch-up amount and a status
            // other than READY or UNKNOWN, which leaves BORDERLINE and NOT_READY; 1200 ml shows as
            // "1.20L".
            hydrationUi.nextDiveOrder?.let { nextDiveOrder ->
                if (hydrationUi.nextDiveCatchUpMl > 0.0 && hydrationUi.nextDiveStatus != HydrationReadinessStatus.READY && hydrationUi.nextDiveStatus != HydrationReadinessStatus.UNKNOWN) {
                    Text(
                        text = "Need before Dive $nextDiveOrder: ${String.format("%.2f", hydrationUi.nextDiveCatchUpMl / 1000.0)}L",
                        style = compactValueStyle,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
        
        // Stimulant inputs
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Focus flags are updated from each field's onFocusChanged and drive how
            // StimulantFloatingLabel draws its label.
            var alcoholFocused by remember { mutableStateOf(false) }
            var caffeineFocused by remember { mutableStateOf(false) }
            // A stored value of zero is shown as an empty field
            val alcoholText = remember(hydrationUi.alcoholUnitsLast12h) { 
                // Keying remember on the stored value resets the text whenever the view model
                // stores a new amount; while the stored value is unchanged, the user's partial
                // input such as "1." is kept.
                mutableStateOf(if (hydrationUi.alcoholUnitsLast12h == 0.0) "" else alcoholUnitsLast12hText) 
            }
            // Caffeine uses a delegated var, while alcohol keeps the MutableState object itself
            // because that object is handed to AlcoholTextChange.
            var caffeineText by remember(hydrationUi.caffeineServingsLast8h) { 
                mutableStateOf(if (hydrationUi.caffeineServingsLast8h == 0.0) "" else caffeineServingsLast8hText) 
            }
            
            // ImeAction.Next on this field moves the keyboard action toward the caffeine field,
            // which ends with ImeAction.Done.
            OutlinedTextField(
                value = alcoholText.value,
                onValueChange = AlcoholTextChange(viewModel, alcoholText),
                modifier = Modifier
                    .weight(1f)
                    .onFocusChanged { alcoholFocused = it.isFocused },
                label = {
                    StimulantFloatingLabel(
                        label = "Alcohol units",
                        isFocused = alcoholFocused,
                        compactLabelStyle = compactLabelStyle,
                        compactValueStyle = compactValueStyle
                    )
                },
                singleLine = true,
                textStyle = compactValueStyle,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Decimal,
                    imeAction = ImeAction.Next
                )
            )
            // Mirrors the alcohol field: only caffeine is sent, and unparseable or empty text
            // leaves it unchanged.
            OutlinedTextField(
                value = caffeineText,
                onValueChange = { next ->
                    caffeineText = next
                    next.toDoubleOrNull()?.let { viewModel.setCaffeineServingsLast8h(it) }
                },
                modifier = Modifier
                    .weight(1f)
                    .onFocusChanged { caffeineFocused = it.isFocused },
                label = {
                    StimulantFloatingLabel(
                        label = "Caffeine servings",
                        isFocused = caffeineFocused,
                        compactLabelStyle = compactLabelStyle,
                        compactValueStyle = compactValueStyle
                    )
                },
                singleLine = true,
                textStyle = compactValueStyle,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Decimal,
                    imeAction = ImeAction.Done
                )
            )
        }
        
        // The profile prompt appears only when there is neither a target nor a profile; with a
        // profile but no target, no hint is shown.
        if (!hydrationUi.hasTarget && profile == null) {
            Text(
                text = "Complete your profile to calculate a personalized hydration target.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
