/*
 * Keeps an editable copy of one interview in local state, replaced through copy calls as chips and
 * fields change. The copy goes to onSave only when Save is pressed; Skip drops it. The litres
 * field is kept as raw text and parsed only at save time. The glass counter and the
 * alcohol/caffeine line are loaded from local storage on the IO dispatcher. The glass buttons
 * write to storage and bump a tick that makes the counter reload.
 */
package com.welvavo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The post-dive interview (debriefing) for one dive: a severity for each symptom category, the
 * water drunk and free comments. [initialInterview] null starts a new one for [diveId].
 */
@Composable
fun PostDiveInterviewSheet(
    initialInterview: PostDiveInterview?,
    diveId: String,
    diveLabel: String,
    session: DiveLog?,
    aiViewModel: AiViewModel,
    onSave: (PostDiveInterview) -> Unit,
    onDismiss: () -> Unit,
) {
    // Keyed on diveId: switching to another dive resets the form to that dive's interview or a
    // fresh one. A new initialInterview for the same dive is ignored.
    var iv by remember(diveId) { mutableStateOf(initialInterview ?: PostDiveInterview(diveId = diveId)) }
    // Seeded from the stored litres, so null gives an empty field and 1.5 shows as "1.5".
    var hydration by remember(diveId) { mutableStateOf(iv.hydrationLitres?.toString().orEmpty()) }
    val context = LocalContext.current
    val hydrationStorage = remember { HydrationStorage(context) }
    val hydrationRefreshTick = remember { mutableIntStateOf(0) }
    // The tick is a key of produceState, so each change relaunches the producer and rereads
    // today's glasses off the main thread. 0 is shown until the first read finishes.
    val glassesToday by produceState(0, hydrationRefreshTick.intValue) {
        value = withContext(Dispatchers.IO) { hydrationStorage.getToday().glasses }
    }
    // Has no keys, so the day and its trip are read once while the sheet stays composed. The trip
    // lookup is skipped when there is no day or the day has no trip id.
    val briefingAndTrip by produceState<Pair<BriefingDay?, DiveTrip?>>(null to null) {
        value = withContext(Dispatchers.IO) {
            val day = hydrationBriefing(BriefingStorage(context))
            day to day?.tripId?.let { hydrationTrip(TripStorage(context), it) }
        }
    }
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Debriefing: $diveLabel", style = MaterialTheme.typography.titleMedium)
        SeverityRow("Neuro / sensory", iv.neuroSensory) { iv = iv.copy(neuroSensory = it) }
        SeverityRow("Muscles / joints", iv.musculoskeletal) { iv = iv.copy(musculoskeletal = it) }
        SeverityRow("Breathing", iv.respiratory) { iv = iv.copy(respiratory = it) }
        SeverityRow("Head / ears / sinus", iv.headEarsSinus) { iv = iv.copy(headEarsSinus = it) }
        SeverityRow("General wellbeing", iv.generalWellbeing) { iv = iv.copy(generalWellbeing = it) }
        OutlinedTextField(hydration, { hydration = it }, label = { Text("Water drunk (litres)") }, singleLine = true)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Glasses today: $glassesToday")
            TextButton(onClick = HydrationDecrementLambda(hydrationStorage, hydrationRefreshTick)) { Text("-1") }
            TextButton(onClick = HydrationIncrementLambda(hydrationStorage, hydrationRefreshTick)) { Text("+1") }
        }
        briefingAndTrip.first?.let { day ->
            Text("Alcohol units (12 h): ${day.alcoholUnitsLast12h} · caffeine (8 h): ${day.caffeineServingsLast8h}" +
                briefingAndTrip.second?.let { " · trip ${it.name}" }.orEmpty())
        }
        OutlinedTextField(iv.comments.orEmpty(), { iv = iv.copy(comments = it) }, label = { Text("Comments") })
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = onDismiss) { Text("Skip") }
            // A comma is accepted as the decimal separator, so "1,5" is saved as 1.5f. Blank or
            // unparsable text is saved as null rather than failing.
            Button(onClick = { onSave(iv.copy(hydrationLitres = hydration.replace(',', '.').toFloatOrNull())) }) { Text("Save") }
        }
    }
}

@Composable
private fun SeverityRow(label: String, value: SymptomSeverity, onChange: (SymptomSeverity) -> Unit) {
    Text(label, style = MaterialTheme.typography.labelLarge)
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // Draws one chip per enum value in declaration order. The chip equal to the current value
        // is selected, and each label is the lowercase enum name.
        SymptomSeverity.entries.forEach { s ->
            FilterChip(selected = value == s, onClick = { onChange(s) }, label = { Text(s.name.lowercase()) })
        }
    }
}
