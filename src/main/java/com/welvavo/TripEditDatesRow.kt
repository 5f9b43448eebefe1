/*
 * Draws one row with two tappable halves for the start and end dates, split by a thin vertical
 * divider. Each half reads its date string from held state. While the string is blank it shows
 * Select in normal weight, and otherwise it shows the formatted date in medium weight. Tapping a
 * half hands its picker flag to a remembered click handler.
 */
package com.welvavo

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The picker flags are never read here; they are only passed on to the click handlers.
 */
internal class TripEditDatesRow(
    private val showStartPicker: MutableState<Boolean>,
    private val startDate: MutableState<String>,
    private val showEndPicker: MutableState<Boolean>,
    private val endDate: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // SpaceBetween plus equal weights on both halves gives them the same width, with the
        // divider centered between them.
        Row(
            modifier = Modifier
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The handler is remembered without keys, so it keeps the first showStartPicker passed
            // in, even if a later recomposition supplies another one.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .clickable(
                        onClick = remember { TripStartPickerClick(showStartPicker) },
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Text(
                    text = "Start: ",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // A blank string, including one made only of spaces, shows Select; any other value
                // goes through formatTripDate.
                Text(
                    text = if (tripEditStartDate(startDate).isBlank()) "Select" else formatTripDate(tripEditStartDate(startDate)),
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = if (tripEditStartDate(startDate).isBlank()) FontWeight.Normal else FontWeight.Medium,
                )
            }
            Box(
                modifier = Modifier
                    .width(1.dp)
                    .height(20.dp)
                    .background(MaterialTheme.colorScheme.outlineVariant)
            )
            // Padding comes after clickable, so the 12 dp start gap stays inside the tap area and
            // only moves the text away from the divider.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .clickable(
                        onClick = remember { TripEndPickerClick(showEndPicker) },
                    )
                    .padding(start = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Text(
                    text = "End: ",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // This uses the same blank check as the start date, reading endDate up to three
                // times per composition.
                Text(
                    text = if (tripEditEndDate(endDate).isBlank()) "Select" else formatTripDate(tripEditEndDate(endDate)),
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = if (tripEditEndDate(endDate).isBlank()) FontWeight.Normal else FontWeight.Medium,
                )
            }
        }
    }
}
