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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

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
    var iv by remember(diveId) { mutableStateOf(initialInterview ?: PostDiveInterview(diveId = diveId)) }
    var hydration by remember(diveId) { mutableStateOf(iv.hydrationLitres?.toString().orEmpty()) }
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Debriefing: $diveLabel", style = MaterialTheme.typography.titleMedium)
        SeverityRow("Neuro / sensory", iv.neuroSensory) { iv = iv.copy(neuroSensory = it) }
        SeverityRow("Muscles / joints", iv.musculoskeletal) { iv = iv.copy(musculoskeletal = it) }
        SeverityRow("Breathing", iv.respiratory) { iv = iv.copy(respiratory = it) }
        SeverityRow("Head / ears / sinus", iv.headEarsSinus) { iv = iv.copy(headEarsSinus = it) }
        SeverityRow("General wellbeing", iv.generalWellbeing) { iv = iv.copy(generalWellbeing = it) }
        OutlinedTextField(hydration, { hydration = it }, label = { Text("Water drunk (litres)") }, singleLine = true)
        OutlinedTextField(iv.comments.orEmpty(), { iv = iv.copy(comments = it) }, label = { Text("Comments") })
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = onDismiss) { Text("Skip") }
            Button(onClick = { onSave(iv.copy(hydrationLitres = hydration.replace(',', '.').toFloatOrNull())) }) { Text("Save") }
        }
    }
}

@Composable
private fun SeverityRow(label: String, value: SymptomSeverity, onChange: (SymptomSeverity) -> Unit) {
    Text(label, style = MaterialTheme.typography.labelLarge)
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        SymptomSeverity.entries.forEach { s ->
            FilterChip(selected = value == s, onClick = { onChange(s) }, label = { Text(s.name.lowercase()) })
        }
    }
}
