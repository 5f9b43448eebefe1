/*
 * Shows a dialog that explains a dive's surface risk score. RiskInfoTooltip uses the personalized
 * risk when it is present and the surface GF otherwise. It maps that value to a SurfaceRiskEngine
 * level and colour, then lays out a title badge, one RiskValueRow per available value, an optional
 * sentence naming contributors and a fixed explanatory note. buildPenaltyContributors turns a
 * PenaltyBreakdown into that sentence's comma-separated phrase. The dialog keeps no state of its
 * own, and closing it is left entirely to the caller's onDismiss.
 */
package com.welvavo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun RiskInfoTooltip(
    surfaceGf: Double?,
    personalizedRisk: Double?,
    breakdown: SurfaceRiskEngine.PenaltyBreakdown? = null,
    onDismiss: () -> Unit
) {
    // With both values null nothing is composed and onDismiss is not invoked, so any caller flag
    // that opened the dialog stays set.
    if (surfaceGf == null && personalizedRisk == null) return

    // The personalized value takes precedence. After the guard above, at least one value is
    // non-null, so the 0.0 fallback only satisfies the non-null type and is never reached.
    val finalRisk = personalizedRisk ?: surfaceGf ?: 0.0
    val level = SurfaceRiskEngine.levelOf(finalRisk)
    // The when is used as an expression with no else branch, so it must cover every RiskLevel, and
    // any new level needs a colour here to compile.
    val levelColor = when (level) {
        SurfaceRiskEngine.RiskLevel.LOW -> Color(0xFF4CAF50)
        SurfaceRiskEngine.RiskLevel.MODERATE -> Color(0xFFFF9800)
        SurfaceRiskEngine.RiskLevel.HIGH -> Color(0xFFFF5722)
        SurfaceRiskEngine.RiskLevel.VERY_HIGH -> Color(0xFFF44336)
    }

    val dialogShape = RoundedCornerShape(16.dp)
    val surfaceColor = MaterialTheme.colorScheme.surface

    // A tap outside the dialog or the back action goes through onDismissRequest, and the button
    // calls the same onDismiss, so both paths close it the same way.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("GOT IT")
            }
        },
        title = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "Risk Breakdown",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = levelColor.copy(alpha = 0.15f)
                ) {
                    // Turns the enum name into readable badge text, for example VERY_HIGH becomes
                    // "VERY HIGH".
                    Text(
                        text = level.name.replace('_', ' '),
                        color = levelColor,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
                    )
                }
            }
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                if (surfaceGf != null) {
                    RiskValueRow(
                        label = "Surface GF",
                        value = String.format("%.3f", surfaceGf),
                        description = "The raw surface gradient from your dive profile."
                    )
                }

                // For example, a surface GF of 0.40 and a personalized risk of 0.50 give (1.25 −
                // 1) × 100 = 25, shown as a +25% chip. A missing or non-positive surface GF yields
                // 0, which hides the chip.
                if (personalizedRisk != null) {
                    // Relative change of the personalized risk against the raw surface GF, in percent
                    val percentage = surfaceGf?.let { sg ->
                        if (sg > 0) ((personalizedRisk / sg) - 1) * 100 else 0.0
                    } ?: 0.0

                    RiskValueRow(
                        label = "Personalized Risk",
                        value = String.format("%.3f", personalizedRisk),
                        description = "Surface risk scaled by personal and briefing factors such as age, workload, thermal stress, hydration, and alcohol context.",
                        highlight = true,
                        highlightColor = levelColor,
                        penalty = percentage
                    )
                }

                // The helper runs only when a breakdown is passed. isNullOrBlank covers both a
                // missing breakdown and one whose factors produced an empty joined string.
                val contributors = breakdown?.let(::buildPenaltyContributors)
                if (!contributors.isNullOrBlank()) {
                    Text(
                        text = "Main contributors: $contributors.",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.78f),
                        lineHeight = 15.sp
                    )
                }

                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))

                // The 0.50 threshold is fixed text and is not read from SurfaceRiskEngine.levelOf.
                Text(
                    text = "This score summarizes decompression stress at the surface. Low risk (< 0.50) indicates excellent tissue off-gassing.",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                    lineHeight = 16.sp
                )
            }
        },
        shape = dialogShape,
        containerColor = surfaceColor,
        tonalElevation = 6.dp
    )
}

@Composable
private fun RiskValueRow(
    label: String,
    value: String,
    description: String,
    highlight: Boolean = false,
    highlightColor: Color = Color.Unspecified,
    penalty: Double = 0.0
) {
    Column {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The highlighted row gets the stronger onSurface colour and bold weight, so the
            // personalized value stands out over the raw one.
            Text(
                label,
                style = MaterialTheme.typography.bodySmall,
                color = if (highlight) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = if (highlight) FontWeight.Bold else FontWeight.Medium
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Only an exact zero hides the chip. A positive value gets an orange chip and a
                // negative one a green chip, and %+.0f rounds, so 25.4 shows "+25%" and −12.6
                // shows "-13%".
                if (penalty != 0.0) {
                    Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = (if (penalty > 0) Color(0xFFFF9800) else Color(0xFF4CAF50)).copy(alpha = 0.1f)
                    ) {
                        Text(
                            text = String.format("%+.0f%%", penalty),
                            style = MaterialTheme.typography.labelSmall,
                            color = if (penalty > 0) Color(0xFFFF9800) else Color(0xFF4CAF50),
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp)
                        )
                    }
                    // The spacer exists only alongside the chip, so a row without a chip keeps the
                    // value flush to the end.
                    Spacer(Modifier.width(8.dp))
                }
                // When highlighted, the value takes the risk level colour passed in from
                // RiskInfoTooltip; otherwise it uses the normal surface text colour.
                Text(
                    value,
                    style = MaterialTheme.typography.titleMedium,
                    color = if (highlight) highlightColor else MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        Text(
            description,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
            modifier = Modifier.padding(top = 2.dp),
            lineHeight = 14.sp
        )
    }
}

/**
 * Checks the fields in a fixed order, so the phrase order is stable. Zero-valued fields are
 * skipped and only strictly positive values count, except fitness below. For example, workload 0.1
 * and age 0.05 give "workload, age", which the caller renders as "Main contributors: workload,
 * age.".
 */
private fun buildPenaltyContributors(penalties: SurfaceRiskEngine.PenaltyBreakdown): String {
    val contributors = mutableListOf<String>()
    if (penalties.workload > 0.0) contributors += "workload"
    if (penalties.thermal > 0.0) contributors += "cold exposure"
    if (penalties.hydration > 0.0) contributors += "hydration deficit"
    if (penalties.alcohol > 0.0) contributors += "alcohol"
    if (penalties.age > 0.0) contributors += "age"
    if (penalties.bmi > 0.0) contributors += "BMI"
    if (penalties.sex > 0.0) contributors += "biological sex"
    if (penalties.smoking > 0.0) contributors += "smoking"
    if (penalties.pfo > 0.0) contributors += "PFO"
    if (penalties.dcsHistory > 0.0) contributors += "DCS history"
    if (penalties.fitness > 0.0) contributors += "sedentary fitness"
    // Fitness is the only field read in both directions. A negative value is listed as protective,
    // and exactly zero adds nothing.
    if (penalties.fitness < 0.0) contributors += "athletic fitness (protective)"
    // With no matching factor the result is an empty string, which the caller treats as blank and
    // does not display.
    return contributors.joinToString(", ")
}
