/*
 * Renders the body of a trip editor as a fixed header, a scrollable form and a pinned Cancel/Save
 * footer. Every field reads and writes a MutableState owned by the caller, so this composable
 * keeps no form state of its own beyond scroll position and cached lambdas. The caller fills the
 * location suggestions and their loading flag, reacts when showStartPicker or showEndPicker turn
 * true, and decides what attemptDismiss does. When both dates are set, dives from allDives are
 * offered for selection, filtered to the date range and to dives no other trip has claimed. Save
 * checks the name and the date order, copies the fields into a DiveTrip and passes it to onSave
 * together with the selected dive ids.
 */
package com.welvavo

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Circle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Takes one state holder per editable field, so the caller can seed them from an existing trip,
 * run lookups and pickers against the same holders, and read them back later. trip is null when a
 * new trip is being created, which changes the title and the base object used on save. onRecompute
 * is optional, and its button is hidden when it is null.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun TripEditModalContent(
    showDiscardConfirm: MutableState<Boolean>,
    onDismiss: () -> Unit,
    trip: DiveTrip?,
    attemptDismiss: () -> Unit,
    name: MutableState<String>,
    locationSetFromSuggestion: MutableState<Boolean>,
    location: MutableState<String>,
    ageAtTripStart: State<Int?>,
    buddies: List<Buddy>,
    additionalBuddies: MutableState<String>,
    allDives: List<DiveLog>,
    nameError: MutableState<Boolean>,
    dateRangeError: MutableState<Boolean>,
    locationLookupLoading: MutableState<Boolean>,
    locationSuggestions: MutableState<List<LocationSuggestion>>,
    showStartPicker: MutableState<Boolean>,
    startDate: MutableState<String>,
    showEndPicker: MutableState<Boolean>,
    endDate: MutableState<String>,
    biometricsExpanded: MutableState<Boolean>,
    tripWeightStr: MutableState<String>,
    tripHeightStr: MutableState<String>,
    diverProfile: DiverProfile,
    tripFitness: MutableState<FitnessLevel?>,
    tripSex: MutableState<BiologicalSex?>,
    tripSmoking: MutableState<SmokingStatus?>,
    tripPfo: MutableState<PfoStatus?>,
    tripDcsHistory: MutableState<DcsHistory?>,
    buddyExpanded: MutableState<Boolean>,
    selectedBuddyIds: MutableState<Set<String>>,
    selectedDiveIds: MutableState<Set<String>>,
    onRecompute: (() -> Unit)?,
    onSave: (DiveTrip, Set<String>) -> Unit,
) {

    // Only the middle Column carries weight(1f), so it takes whatever height is left after the
    // header and footer. That keeps the footer on screen while the form scrolls.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Discard confirmation dialog
        if (showDiscardConfirm.value) {
            // Shown only while showDiscardConfirm is true. Both buttons and a tap outside clear
            // the flag, but only Discard also calls onDismiss, so Keep editing leaves every field
            // as it was. The remember without keys keeps a single dismiss lambda, bound to the
            // state holder from the first composition.
            AlertDialog(
                onDismissRequest = remember { { showDiscardConfirm.value = false } },
                title = { Text("Discard changes?") },
                text = { Text("Your trip edits will be lost if you cancel now.") },
                confirmButton = {
                    TextButton(onClick = { showDiscardConfirm.value = false; onDismiss() }) {
                        Text("Discard")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { showDiscardConfirm.value = false }) {
                        Text("Keep editing")
                    }
                },
            )
        }
        // Header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The title depends only on whether a trip was passed in, not on whether any field has
            // been filled.
            Text(
                text = if (trip == null) "New Trip" else "Edit Trip",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            // Both this close icon and the footer's Cancel go through attemptDismiss rather than
            // onDismiss, so the caller decides whether to ask for a discard confirmation first.
            IconButton(onClick = attemptDismiss) {
                Icon(Icons.Default.Close, contentDescription = "Close")
            }
        }
        HorizontalDivider()

        // Scrollable middle section
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Trip name + location
            OutlinedTextField(
                value = name.value,
                onValueChange = remember(name) { { name.value = it; nameError.value = false } },
                label = { Text("Trip Name") },
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodySmall,
                singleLine = true,
                isError = nameError.value,
                supportingText = if (nameError.value) {
                    {
                        // Typing in the name field clears nameError at once, so this message
                        // appears after a failed save and disappears with the next keystroke. The
                        // remember keyed on name rebuilds the change lambda if a different state
                        // holder is passed in.
                        Text(
                            "Name is required",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                } else null
            )
            // Any manual edit marks the location as typed rather than picked by setting
            // locationSetFromSuggestion to false. Picking a suggestion below sets it back to true.
            OutlinedTextField(
                value = location.value,
                onValueChange = remember(locationSetFromSuggestion, location) { { location.value = it; locationSetFromSuggestion.value = false } },
                label = { Text("Location") },
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodySmall,
                singleLine = true,
            )
            // In this form, dateRangeError is written only by the Save button. The message
            // therefore reflects the dates at the last save attempt and stays until the next
            // press, even if the dates are corrected in the meantime.
            if (dateRangeError.value) {
                Text("Start date cannot be after end date.", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall)
            }

            // Location autocomplete suggestions
            if (locationLookupLoading.value || locationSuggestions.value.isNotEmpty()) {
                // The suggestion box is shown while a lookup is running or while suggestions
                // exist. A finished lookup with an empty list hides the box entirely.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                ) {
                    // Loading takes precedence. While locationLookupLoading is true, the spinner
                    // replaces any suggestions still held in the list.
                    if (locationLookupLoading.value) {
                        Row(
                            modifier = Modifier.padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // The spinner is sized to match the small label beside it, keeping the
                            // loading row about as tall as one suggestion row.
                            CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 2.dp)
                            Text("Looking up locations...", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    } else {
                        Column {
                            // Dividers are drawn only between rows, so n suggestions get n − 1
                            // dividers. With three suggestions, the rows at indexes 1 and 2 each
                            // get one above them.
                            locationSuggestions.value.forEachIndexed { index, suggestion ->
                                if (index > 0) HorizontalDivider()
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable {
                                            // Choosing a suggestion copies its displayName into
                                            // the field, flags the location as picked and empties
                                            // the list. Emptying the list hides the whole box,
                                            // because the visibility check above also requires
                                            // loading to be false.
                                            location.value = suggestion.displayName
                                            locationSetFromSuggestion.value = true
                                            locationSuggestions.value = emptyList()
                                        }
                                        .padding(horizontal = 14.dp, vertical = 10.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    // The icon has no content description because the text beside
                                    // it already names the place.
                                    Icon(
                                        Icons.Default.LocationOn,
                                        contentDescription = null,
                                        tint = MaterialTheme.colorScheme.primary,
                                        modifier = Modifier.size(14.dp),
                                    )
                                    Spacer(Modifier.width(8.dp))
                                    Text(
                                        suggestion.displayName,
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurface,
                                        modifier = Modifier.weight(1f),
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // Date range
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
            ) {
                // The two date fields share the row equally through weight(1f). Tapping one only
                // raises its picker flag. The caller then shows the picker and writes the chosen
                // value into startDate or endDate.
                Row(
                    modifier = Modifier.padding(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    DatePickerField(
                        label = "Start Date",
                        value = startDate.value,
                        onClick = { showStartPicker.value = true },
                        modifier = Modifier.weight(1f),
                    )
                    DatePickerField(
                        label = "End Date",
                        value = endDate.value,
                        onClick = { showEndPicker.value = true },
                        modifier = Modifier.weight(1f),
                    )
                }
            }

            HorizontalDivider(modifier = Modifier.padding(top = 4.dp))

            // Trip Biometrics section
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { biometricsExpanded.value = !biometricsExpanded.value }
                    .padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Tapping anywhere on this header row toggles biometricsExpanded, and the arrow
                // text mirrors the flag. Collapsing only hides the inputs, so their values are
                // still saved.
                Text(
                    "Trip Biometrics",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    text = if (biometricsExpanded.value) "▲" else "▼",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            if (biometricsExpanded.value) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Weight and height are held as raw text and parsed only on save, and each
                    // change passes through sanitizeDecimalInput(6) before it is stored. The
                    // placeholder shows the diver profile's value, or a dash when that is null. A
                    // blank field is saved as null.
                    OutlinedTextField(
                        value = tripWeightStr.value,
                        onValueChange = remember(tripWeightStr) { { tripWeightStr.value = it.sanitizeDecimalInput(6) } },
                        modifier = Modifier.weight(1f),
                        label = { Text("Weight kg") },
                        placeholder = { Text("${diverProfile.weightKg ?: "—"}", style = MaterialTheme.typography.bodySmall) },
                        singleLine = true,
                        textStyle = MaterialTheme.typography.bodySmall,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    )
                    OutlinedTextField(
                        value = tripHeightStr.value,
                        onValueChange = remember(tripHeightStr) { { tripHeightStr.value = it.sanitizeDecimalInput(6) } },
                        modifier = Modifier.weight(1f),
                        label = { Text("Height cm") },
                        placeholder = { Text("${diverProfile.heightCm ?: "—"}", style = MaterialTheme.typography.bodySmall) },
                        singleLine = true,
                        textStyle = MaterialTheme.typography.bodySmall,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    )
                }
                // Fitness
                Text("Fitness Level", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.Top,
                ) {
                    val fitnessOptions = listOf(Pair(FitnessLevel.SEDENTARY, "Sedentary"), Pair(FitnessLevel.ACTIVE, "Active"), Pair(FitnessLevel.ATHLETE, "Athlete"))
                    // Each override group begins with a default chip. It is selected when the trip
                    // value is null, and tapping it sets the value back to null. Its label shows
                    // the profile's enum name, or a dash if the profile has none, followed by
                    // "(def)". For example, a profile with fitnessLevel ACTIVE and no trip
                    // override shows "ACTIVE (def)" as the selected chip.
                    FilterChip(
                        selected = tripFitness.value == null,
                        onClick = remember(tripFitness) { { tripFitness.value = null } },
                        label = { Text("${diverProfile.fitnessLevel?.name ?: "—"} (def)", fontSize = 10.sp) }
                    )
                    // Each named chip sets the override to its own level. remember is keyed on
                    // both the state and the level, so every chip keeps its own lambda rather than
                    // sharing the first one built.
                    fitnessOptions.forEach { (level, label) ->
                        val selected = tripFitness.value == level
                        FilterChip(
                            selected = selected,
                            onClick = remember(tripFitness, level) { { tripFitness.value = level } },
                            label = { Text(label, fontSize = 10.sp) }
                        )
                    }
                }
                HorizontalDivider(modifier = Modifier.padding(top = 4.dp, bottom = 4.dp))
                Text("Trip profile overrides", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // Age is display only, read from ageAtTripStart. It has no control here, and the
                // Save button writes no age field.
                Text("Age: ${ageAtTripStart.value?.let { "$it years" } ?: "Not set"}", style = MaterialTheme.typography.bodySmall)

                // Sex
                Text("Sex", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.Top,
                ) {
                    val sexOptions = listOf(Pair(BiologicalSex.MALE, "Male"), Pair(BiologicalSex.FEMALE, "Female"))
                    // Follows the same default-chip pattern as fitness: null means the trip falls
                    // back to the profile's sex, which is shown by its enum name.
                    FilterChip(
                        selected = tripSex.value == null,
                        onClick = remember(tripSex) { { tripSex.value = null } },
                        label = { Text("${diverProfile.biologicalSex?.name ?: "—"} (def)", fontSize = 10.sp) }
                    )
                    sexOptions.forEach { (sex, label) ->
                        val selected = tripSex.value == sex
                        FilterChip(
                            selected = selected,
                            onClick = remember(tripSex, sex) { { tripSex.value = sex } },
                            label = { Text(label, fontSize = 10.sp) }
                        )
                    }
                }

                // Smoking
                Text("Smoking", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.Top,
                ) {
                    val smokingOptions = listOf(Pair(SmokingStatus.NO, "No"), Pair(SmokingStatus.YES, "Yes"))
                    // Smoking uses the same pattern: the default chip stores null, and the Yes and
                    // No chips store an explicit trip value.
                    FilterChip(
                        selected = tripSmoking.value == null,
                        onClick = remember(tripSmoking) { { tripSmoking.value = null } },
                        label = { Text("${diverProfile.smokingStatus?.name ?: "—"} (def)", fontSize = 10.sp) }
                    )
                    smokingOptions.forEach { (status, label) ->
                        val selected = tripSmoking.value == status
                        FilterChip(
                            selected = selected,
                            onClick = remember(tripSmoking, status) { { tripSmoking.value = status } },
                            label = { Text(label, fontSize = 10.sp) }
                        )
                    }
                }

                // PFO
                Text("PFO", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.Top,
                ) {
                    // PFO offers three explicit answers besides the default chip, so this group
                    // shows four chips where sex, smoking and DCS history show three.
                    val pfoOptions = listOf(Pair(PfoStatus.NO, "No"), Pair(PfoStatus.YES, "Yes"), Pair(PfoStatus.NOT_SURE, "Not sure"))
                    FilterChip(
                        selected = tripPfo.value == null,
                        onClick = remember(tripPfo) { { tripPfo.value = null } },
                        label = { Text("${diverProfile.pfoStatus?.name ?: "—"} (def)", fontSize = 10.sp) }
                    )
                    pfoOptions.forEach { (status, label) ->
                        val selected = tripPfo.value == status
                        FilterChip(
                            selected = selected,
                            onClick = remember(tripPfo, status) { { tripPfo.value = status } },
                            label = { Text(label, fontSize = 10.sp) }
                        )
                    }
                }

                // DCS history
                Text("DCS history", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.Top,
                ) {
                    val dcsOptions = listOf(Pair(DcsHistory.NO, "No"), Pair(DcsHistory.YES, "Yes"))
                    // Like the other groups, the DCS default chip clears the trip override rather
                    // than copying the profile's value into it.
                    FilterChip(
                        selected = tripDcsHistory.value == null,
                        onClick = remember(tripDcsHistory) { { tripDcsHistory.value = null } },
                        label = { Text("${diverProfile.dcsHistory?.name ?: "—"} (def)", fontSize = 10.sp) }
                    )
                    dcsOptions.forEach { (history, label) ->
                        val selected = tripDcsHistory.value == history
                        FilterChip(
                            selected = selected,
                            onClick = remember(tripDcsHistory, history) { { tripDcsHistory.value = history } },
                            label = { Text(label, fontSize = 10.sp) }
                        )
                    }
                }
            }

            // The buddies header below behaves like the biometrics header: tapping the row toggles
            // buddyExpanded, and the arrow mirrors it.
            HorizontalDivider(modifier = Modifier.padding(top = 4.dp))

            // Buddies section
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { buddyExpanded.value = !buddyExpanded.value }
                    .padding(vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "Buddies",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    text = if (buddyExpanded.value) "▲" else "▼",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            // When the section is collapsed, both the chips and the free-text field are hidden,
            // but selectedBuddyIds and additionalBuddies are still saved.
            if (buddyExpanded.value) {
                // With no known buddies, the chip row is skipped and only the free-text field
                // remains.
                if (buddies.isNotEmpty()) {
                    FlowRow(
                        verticalArrangement = Arrangement.Top,
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        buddies.forEach { buddy ->
                            val selected = buddy.id in selectedBuddyIds.value
                            // The lambda captures selected, so remember is keyed on it as well as
                            // on the buddy. Without that key, a cached lambda would keep applying
                            // the old toggle direction. For example, after buddy b1 is selected
                            // the key becomes true, and the rebuilt lambda removes b1 on the next
                            // tap.
                            FilterChip(
                                selected = selected,
                                onClick = remember(selectedBuddyIds, selected, buddy) {
                                    {
                                        // The set is replaced rather than mutated, so Compose sees
                                        // a new value and recomposes. Adding an id that is already
                                        // present, or removing one that is absent, yields an equal
                                        // set.
                                        selectedBuddyIds.value = if (selected) selectedBuddyIds.value - buddy.id else selectedBuddyIds.value + buddy.id
                                    }
                                },
                                label = { Text(buddy.name, fontSize = 10.sp) },
                            )
                        }
                    }
                }
                // Additional buddies free-text
                OutlinedTextField(
                    value = additionalBuddies.value,
                    onValueChange = remember(additionalBuddies) { { additionalBuddies.value = it } },
                    label = { Text("Additional buddies (comma-separated)") },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = MaterialTheme.typography.bodySmall,
                    maxLines = 2,
                )
            }

            // Suggested dives picker
            val eligibleDives = remember(startDate.value, endDate.value, allDives) {
                // remember recomputes the list whenever either date string or allDives changes.
                // Only the first ten characters of each date are compared, so any time part is
                // ignored. The comparison is between strings, which orders correctly only for a
                // fixed-width, year-first form such as 2024-03-05.
                val rangeStart = startDate.value.take(10)
                val rangeEnd = endDate.value.take(10)
                // If either date is blank, no dives are suggested. Otherwise a dive qualifies when
                // it is not deleted, its day falls inside the range with both ends included, and
                // it has no trip or belongs to this trip. For the range 2024-03-01 to 2024-03-07,
                // a dive at 2024-03-07T18:00 qualifies because its first ten characters equal the
                // end date.
                if (rangeStart.isNotBlank() && rangeEnd.isNotBlank())
                    allDives.filter { it.deletedAt == null && it.datetime.take(10) >= rangeStart && it.datetime.take(10) <= rangeEnd && (it.tripId == null || it.tripId == trip?.id) }
                        .sortedBy { it.datetime }
                else emptyList()
            }

            if (eligibleDives.isNotEmpty()) {
                HorizontalDivider(modifier = Modifier.padding(top = 4.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    // The count is pluralized unless it is exactly one, so one dive reads "1 dive"
                    // and three read "3 dives". An empty list never reaches this branch.
                    Text(
                        "Suggested Dives · ${eligibleDives.size} dive${if (eligibleDives.size != 1) "s" else ""} found in range",
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        modifier = Modifier.weight(1f),
                    )
                    // Select all acts only on the dives listed now. allSelected is true when the
                    // selection already holds every listed id, even if it also holds others.
                    // Pressing then removes just the listed ids; otherwise it adds them. With
                    // listed {a, b} and selected {a, x}, one press gives {a, b, x} and a second
                    // press gives {x}.
                    val diveIds = eligibleDives.map { it.id }.toSet()
                    val allSelected = selectedDiveIds.value.containsAll(diveIds)
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The Recompute button appears only when the caller supplies onRecompute,
                        // and pressing it calls that function directly.
                        if (onRecompute != null) {
                            FilledTonalButton(
                                onClick = onRecompute,
                                modifier = Modifier.height(32.dp),
                                contentPadding = PaddingValues(horizontal = 10.dp, vertical = 0.dp),
                            ) { Text("Recompute") }
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            IconButton(
                                onClick = {
                                    selectedDiveIds.value = if (allSelected) selectedDiveIds.value - diveIds else selectedDiveIds.value + diveIds
                                },
                            ) {
                                // The icon and the label share one colour rule, so both switch to
                                // the primary colour only when every listed dive is selected.
                                Icon(
                                    if (allSelected) Icons.Default.CheckCircle else Icons.Default.Circle,
                                    contentDescription = "Select all",
                                    tint = if (allSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                            Text("Select all", style = MaterialTheme.typography.labelSmall, color = if (allSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                }
                Spacer(modifier = Modifier.height(2.dp))

                // Each dive can be toggled by tapping its row or its checkbox. The row's lambda
                // flips the selected value captured during this composition, while the checkbox
                // uses the checked value it is given. Both add or remove only this dive's id.
                eligibleDives.forEach { log ->
                    val selected = log.id in selectedDiveIds.value
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(
                                onClick = {
                                    selectedDiveIds.value = if (selected) selectedDiveIds.value - log.id else selectedDiveIds.value + log.id
                                }
                            )
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Checkbox(
                            checked = selected,
                            onCheckedChange = { checked ->
                                selectedDiveIds.value = if (checked) selectedDiveIds.value.plus(
                                    log.id
                                ) else selectedDiveIds.value.minus(log.id)
                            },
                        )
                        Spacer(Modifier.width(8.dp))
                        Column {
                            // Dive site, else device name, else a fallback label
                            val siteName = log.diveSite?.takeIf { it.isNotBlank() }
                                ?: log.deviceName.takeIf { it.isNotBlank() }
                                ?: "Unknown site"
                            Text(siteName, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodySmall)
                            // formatDateTime receives the raw datetime string, the same string the
                            // list is sorted on. Entries therefore appear in string order of their
                            // datetime.
                            Text(formatDateTime(log.datetime),
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            } else if (startDate.value.isNotBlank() && endDate.value.isNotBlank()) {
                // Shown only when both dates are set but no dive qualifies. With either date
                // missing, the section shows nothing at all.
                Text(
                    "No dives found in this date range",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }

        // This divider and the footer sit outside the scrolling Column, so they never scroll away.
        HorizontalDivider()

        // Pinned footer
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.End,
        ) {
            TextButton(onClick = attemptDismiss) { Text("Cancel") }
            Spacer(Modifier.width(8.dp))
            // Saving validates first. The name is trimmed and must not be blank, and when both
            // dates are set the start day must not come after the end day, compared on the first
            // ten characters as in the dive filter. Both error flags are written on every press,
            // so a corrected field clears its message here. For example, start 2024-03-10 with end
            // 2024-03-02 sets dateRangeError, and nothing is saved.
            FilledTonalButton(
                onClick = {
                    val trimmedName = name.value.trim()
                    nameError.value = trimmedName.isBlank()
                    dateRangeError.value = startDate.value.isNotBlank() && endDate.value.isNotBlank() &&
                        startDate.value.take(10) > endDate.value.take(10)
                    if (!nameError.value && !dateRangeError.value) {
                        // An edit copies the existing trip, so fields this form does not set keep
                        // their values; a new trip starts from DiveTrip(). Dates are saved as
                        // entered rather than cut to ten characters. Weight or height text that is
                        // blank or not a number becomes null. Buddy ids come from a set, so each
                        // id appears once in the saved list.
                        val updated = (trip ?: DiveTrip()).copy(
                            name = trimmedName,
                            location = location.value.trim(),
                            startDate = startDate.value,
                            endDate = endDate.value,
                            buddyIds = selectedBuddyIds.value.toList(),
                            additionalBuddies = additionalBuddies.value.trim(),
                            weightKg = tripWeightStr.value.toDoubleOrNull(),
                            heightCm = tripHeightStr.value.toDoubleOrNull(),
                            fitnessLevel = tripFitness.value,
                            biologicalSex = tripSex.value,
                            smokingStatus = tripSmoking.value,
                            pfoStatus = tripPfo.value,
                            dcsHistory = tripDcsHistory.value,
                        )
                        // The selected dive ids go to onSave separately from the trip. They can
                        // include ids picked before the dates changed, since the selection is not
                        // trimmed to the current list. Nothing in this handler closes the sheet
                        // after saving.
                        onSave(updated, selectedDiveIds.value)
                    }
                }
            ) {
                Text("Save Trip")
            }
        }
    }
}
