/*
 * Shows the diver's post-dive debriefings as a list, each matched to its dive log by diveId. From
 * that list the user can open a debriefing for editing in a bottom sheet, delete one or several
 * after a confirmation dialog, and share them as PDF. DebriefingsScreen collects interviews and
 * dives from two view models and sorts the interviews by number, highest first. It keeps its own
 * UI state: the edit target, the delete target, selection mode and the set of selected dive ids.
 * The helpers below build a dive label, a one-line symptom summary for each card and a plain-text
 * share report, and InterviewsRoute passes the current navigation entry to
 * DebriefingsRouteContent.
 */
package com.welvavo

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * The three view models are only read or passed on here, and every change to the data goes through
 * the action objects handed to the dialogs and the sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DebriefingsScreen(
    viewModel: InterviewViewModel,
    divesViewModel: MyDivesViewModel,
    aiViewModel: AiViewModel,
    onBack: () -> Unit,
    contentPadding: PaddingValues = PaddingValues(0.dp),
) {
    // interviews is unwrapped with `by`, but allDives stays a State object, so click lambdas read
    // `allDives.value` at click time rather than a snapshot taken during composition.
    val interviews by viewModel.interviews.collectAsStateWithLifecycle()
    val allDives = divesViewModel.allDives.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // These holders use remember rather than a saveable variant, so the open editor, pending
    // delete and selection are lost on a configuration change.
    val editTarget = remember { mutableStateOf<PostDiveInterview?>(null) }
    val deleteTarget = remember { mutableStateOf<PostDiveInterview?>(null) }
    val selectionMode = remember { mutableStateOf(false) }
    val selectedDiveIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    val showBulkDeleteConfirm = remember { mutableStateOf(false) }
    // skipPartiallyExpanded makes the edit sheet open straight to full height with no half-open
    // stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The sort runs again only when a new interviews list arrives; interview numbers 3, 7, 5 are
    // shown as 7, 5, 3.
    val sortedInterviews = remember(interviews) {
        interviews.sortedByDescending { it.interviewNumber }
    }
    // This keeps the sorted order, and a selected id with no matching interview is dropped, so it
    // cannot reach the PDF export.
    val selectedInterviews = remember(sortedInterviews, selectedDiveIds.value) {
        sortedInterviews.filter { it.diveId in selectedDiveIds.value }
    }

    // Zero window insets mean innerPadding only reserves room for the top bar, and the caller's
    // contentPadding supplies any system bar spacing.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Debriefings") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    if (!selectionMode.value && sortedInterviews.isNotEmpty()) {
                        TextButton(onClick = { selectionMode.value = true }) { Text("Select") }
                        IconButton(
                            onClick = {
                                shareInterviewsAsPdf(context, sortedInterviews, allDives.value)
                            },
                        ) {
                            Icon(Icons.Filled.Share, contentDescription = "Share all PDF")
                        }
                    }
                    // Selection mode: All, share selected as text, delete selected, cancel.
                    DebriefingsTopBarActions(sortedInterviews, selectedInterviews, selectionMode, selectedDiveIds, context, allDives, showBulkDeleteConfirm)(this)
                    if (selectionMode.value) {
                        // This icon is disabled until at least one selected id matches an
                        // interview.
                        IconButton(
                            onClick = { shareInterviewsAsPdf(context, selectedInterviews, allDives.value) },
                            enabled = selectedInterviews.isNotEmpty(),
                        ) {
                            Icon(Icons.Filled.PictureAsPdf, contentDescription = "Share selected PDF")
                        }
                    }
                },
            )
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { innerPadding ->
        val finalPadding = PaddingValues(
            start = contentPadding.calculateStartPadding(LayoutDirection.Ltr),
            top = innerPadding.calculateTopPadding() + contentPadding.calculateTopPadding(),
            end = contentPadding.calculateEndPadding(LayoutDirection.Ltr),
            bottom = innerPadding.calculateBottomPadding() + contentPadding.calculateBottomPadding(),
        )

        // finalPadding above takes start and end from contentPadding resolved as left-to-right,
        // and sums top and bottom with the scaffold padding. The empty test on the raw list
        // matches the sorted list, because sorting keeps the item count.
        if (interviews.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxSize().padding(finalPadding),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "No debriefings yet.\nThey are collected automatically after each sync.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Returning here skips the header row and the list, so only the empty-state message is
            // drawn.
            return@Scaffold
        }

        Column(modifier = Modifier.fillMaxSize().padding(finalPadding)) {
            // This header row repeats the Select button in normal mode and keeps its height even
            // while selecting, so the list below does not jump.
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 0.dp).heightIn(min = 24.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Spacer(modifier = Modifier.weight(1f))
                // Turning off minimum touch-target enforcement lets the compact TextButton stay
                // smaller than the Material minimum, so the row can stay near its 24dp minimum
                // height.
                CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
                    if (!selectionMode.value) {
                        TextButton(onClick = { selectionMode.value = true }, contentPadding = PaddingValues(horizontal = 6.dp, vertical = 0.dp)) {
                            Text("Select")
                        }
                    }
                }
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                contentPadding = PaddingValues(vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Each row searches allDives for its dive by id, and `log` is null when no dive
                // matches.
                items(
                    items = sortedInterviews,
                    key = InterviewIdKeySelector,
                ) { iv ->
                    val log = allDives.value.firstOrNull { it.id == iv.diveId }
                    DebriefingCard(
                        interview = iv,
                        dive = log,
                        isSelected = iv.diveId in selectedDiveIds.value,
                        selectionMode = selectionMode.value,
                        onSelectToggle = {
                            selectedDiveIds.value = selectedDiveIds.value.toMutableSet().apply {
                                // `add` returns false when the id is already present, so one call
                                // both adds and removes. A fresh set is assigned, because changing
                                // the old set in place would not notify the state holder.
                                if (!add(iv.diveId)) remove(iv.diveId)
                            }
                        },
                        onDelete = { deleteTarget.value = iv },
                        onShare = { shareInterviewAsPdf(context, iv, log) },
                        onClick = { editTarget.value = iv },
                    )
                }
            }
        }
    }

    // Edit sheet
    val editIv = editTarget.value
    // The sheet exists only while editTarget is non-null, and its dive lookup repeats the one done
    // for the list rows.
    if (editIv != null) {
        val log = allDives.value.firstOrNull { it.id == editIv.diveId }
        ModalBottomSheet(
            onDismissRequest = CloseEditorAction(editTarget),
            sheetState = sheetState,
        ) {
            // When no dive log matches, the label falls back to the interview number, as in
            // "Debriefing #4".
            PostDiveInterviewSheet(
                initialInterview = editIv,
                diveId = editIv.diveId,
                diveLabel = log?.let { interviewDiveLabel(it) } ?: "Debriefing #${editIv.interviewNumber}",
                session = log,
                aiViewModel = aiViewModel,
                onSave = DebriefingSaveAction(viewModel, editTarget),
                onDismiss = CloseEditorAction(editTarget),
            )
        }
    }

    // The count in the text is the number of selected ids, which can include ids whose interview
    // is no longer in the list.
    if (showBulkDeleteConfirm.value) {
        AlertDialog(
            onDismissRequest = DismissBulkDeleteAction(showBulkDeleteConfirm),
            confirmButton = {
                TextButton(
                    onClick = BulkDeleteConfirmAction(viewModel, selectedDiveIds, showBulkDeleteConfirm, selectionMode),
                ) { Text("Delete") }
            },
            dismissButton = {
                TextButton(onClick = DismissBulkDeleteAction(showBulkDeleteConfirm)) { Text("Cancel") }
            },
            title = { Text("Delete selected debriefings?") },
            text = { Text("Delete ${selectedDiveIds.value.size} selected debriefing(s)? This cannot be undone.") },
        )
    }

    // Delete confirmation
    val delIv = deleteTarget.value
    // The single-delete action also gets selectedDiveIds, so deleting one card can affect the
    // selection state.
    if (delIv != null) {
        AlertDialog(
            onDismissRequest = DismissDeleteAction(deleteTarget),
            confirmButton = {
                TextButton(onClick = DeleteDebriefingAction(viewModel, delIv, deleteTarget, selectedDiveIds)) { Text("Delete") }
            },
            dismissButton = {
                TextButton(onClick = DismissDeleteAction(deleteTarget)) { Text("Cancel") }
            },
            title = { Text("Delete debriefing?") },
            text = { Text("This will permanently delete this debriefing. It cannot be undone.") },
        )
    }
}

/**
 * Draws one debriefing as a rounded row: a badge, dive info, share and delete buttons, and a
 * severity dot. Tapping the row calls onClick even in selection mode, where only the checkbox
 * toggles the selection.
 */
@Composable
internal fun DebriefingCard(
    interview: PostDiveInterview,
    dive: DiveLog?,
    isSelected: Boolean,
    selectionMode: Boolean,
    onSelectToggle: () -> Unit,
    onDelete: () -> Unit,
    onShare: () -> Unit,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // #N badge
        Surface(
            modifier = Modifier.size(40.dp),
            shape = RoundedCornerShape(8.dp),
            color = MaterialTheme.colorScheme.primaryContainer,
        ) {
            // In selection mode the badge swaps its "#N" number for a checkbox. The checkbox
            // ignores the value passed to it and simply toggles, so its ticked state always comes
            // from isSelected.
            Box(contentAlignment = Alignment.Center) {
                if (selectionMode) {
                    Checkbox(
                        checked = isSelected,
                        onCheckedChange = { onSelectToggle() },
                    )
                } else {
                    Text(
                        text = "#${interview.interviewNumber}",
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
        }

        Spacer(Modifier.width(12.dp))

        // Dive info
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            if (dive != null) {
                Text(
                    text = interviewDiveLabel(dive),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                // Without a dive log, the card shows the first eight characters of diveId followed
                // by an ellipsis. The ellipsis is added even when the id is shorter than eight
                // characters.
                Text(
                    text = "Dive ID: ${interview.diveId.take(8)}…",
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            Text(
                text = buildSymptomSummary(interview),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // Share and delete for each card are hidden while selecting, leaving the bulk actions in
        // the top bar.
        if (!selectionMode) {
            IconButton(onClick = onShare) {
                Icon(
                    imageVector = Icons.Filled.Share,
                    contentDescription = "Share PDF",
                )
            }
            IconButton(onClick = onDelete) {
                Icon(
                    imageVector = Icons.Filled.Delete,
                    contentDescription = "Delete",
                )
            }
        }

        // Severity indicator dot
        val maxSeverity = listOf(
            interview.neuroSensory,
            interview.musculoskeletal,
            interview.respiratory,
            interview.headEarsSinus,
            interview.generalWellbeing,
        ).maxOrNull()
        // maxOrNull compares SymptomSeverity by its declaration order, so the highest of the five
        // categories sets the dot. No dot is drawn when that highest value is NONE.
        if (maxSeverity != null && maxSeverity != SymptomSeverity.NONE) {
            // STRONG uses the theme error color and MEDIUM a fixed ARGB color. Any other level
            // above NONE uses the tertiary color.
            val dotColor = when (maxSeverity) {
                SymptomSeverity.STRONG -> MaterialTheme.colorScheme.error
                SymptomSeverity.MEDIUM -> Color(0xFFFF9800)
                else -> MaterialTheme.colorScheme.tertiary
            }
            Surface(
                modifier = Modifier.size(10.dp),
                shape = CircleShape,
                color = dotColor,
            ) {}
        }
    }
}

/**
 * Builds a label such as "#12 · 3 Mar 2021 · 18.2 m · 45 min". Empty parts are left out, and the
 * remaining parts are joined with " · ".
 */
internal fun interviewDiveLabel(dive: DiveLog): String {
    // A null diveNumber becomes an empty string, which the takeIf below drops from the label.
    val num = dive.diveNumber?.let { "#${it}" }.orEmpty()
    val date = try {
        // This expects a "YYYY-MM-DD" prefix. Too few parts, a non-numeric month or a month
        // outside 1..12 throws, and the catch then falls back to the raw first ten characters.
        val (y, m, d) = dive.datetime.take(10).split("-")
        val months = listOf("Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec")
        "$d ${months[m.toInt() - 1]} $y"
    } catch (e: Exception) { dive.datetime.take(10) }
    // String.format uses the default locale, so some devices show a comma as the decimal
    // separator; a depth of 18.24 becomes "18.2 m".
    val depth = "${String.format("%.1f", dive.maxDepth)} m"
    val duration = formatDuration(dive.divetime)
    return listOfNotNull(num.takeIf { it.isNotEmpty() }, date, depth, duration)
        .joinToString(" · ")
}

/**
 * Neuro and musculoskeletal are merged into their maximum, and generalWellbeing is labelled
 * "External". For example, musculoskeletal MEDIUM with hydration 1.5 gives "Neuro/Joint: medium  ·
 * Hydration: 1.5L".
 */
private fun buildSymptomSummary(iv: PostDiveInterview): String {
    val parts = mutableListOf<String>()
    val neuroMax = maxOf(iv.neuroSensory, iv.musculoskeletal)
    if (neuroMax != SymptomSeverity.NONE) {
        parts += "Neuro/Joint: ${neuroMax.name.lowercase()}"
    }
    if (iv.respiratory != SymptomSeverity.NONE) {
        parts += "Resp: ${iv.respiratory.name.lowercase()}"
    }
    if (iv.headEarsSinus != SymptomSeverity.NONE) {
        parts += "Ears/Sinus: ${iv.headEarsSinus.name.lowercase()}"
    }
    if (iv.generalWellbeing != SymptomSeverity.NONE) {
        parts += "External: ${iv.generalWellbeing.name.lowercase()}"
    }
    if (iv.hydrationLitres != null) {
        parts += "Hydration: ${iv.hydrationLitres}L"
    }
    if (iv.aiAnalysis != null) {
        parts += "AI analysed"
    }
    // When no category is above NONE and there is no hydration value or AI analysis, the summary
    // is "All clear".
    return if (parts.isEmpty()) "All clear" else parts.joinToString("  ·  ")
}

/**
 * Unlike the card summary, the share text lists all four categories even when they are NONE, using
 * upper-case enum names.
 */
internal fun buildDebriefingShareText(interview: PostDiveInterview, diveLabel: String): String {
    val out = StringBuilder()
    out.append("Sentinel Dive Debriefing\n")
    out.append("${diveLabel}\n\n")
    out.append("Answers\n")
    out.append("- Neurological & Joint: ${maxOf(interview.neuroSensory, interview.musculoskeletal).name}\n")
    out.append("- Respiratory & Chest: ${interview.respiratory.name}\n")
    out.append("- Ears & Sinuses: ${interview.headEarsSinus.name}\n")
    out.append("- External / Skin: ${interview.generalWellbeing.name}\n")
    // Hydration is printed with two decimals in the default locale, and the line is left out when
    // the value is null.
    interview.hydrationLitres?.let { out.append("- Hydration today: ${String.format("%.2f", it)}L\n") }
    if (interview.extraAnswers.isNotEmpty()) {
        out.append("\nAI Follow-up Answers\n")
        interview.extraAnswers.forEach { ea ->
            out.append("- ${ea.question}: ${ea.severity}\n")
        }
    }
    // Comments and AI analysis are trimmed first, and a section is left out when its text is null
    // or blank.
    interview.comments?.trim()?.takeIf { it.isNotBlank() }?.let {
        out.append("\nDiver comments\n$it\n")
    }
    interview.aiAnalysis?.trim()?.takeIf { it.isNotBlank() }?.let {
        out.append("\nAI Analysis\n$it\n")
    }
    // This disclaimer is always appended, whatever the answers are.
    out.append("\nThis is for informational purposes only. For medical advice or diagnosis, consult a professional.\n")
    return out.toString()
}

/** The "interviews" destination: hands the shared view models to [DebriefingsRouteContent]. */
@Composable
fun AnimatedContentScope.InterviewsRoute(
    interviewViewModel: InterviewViewModel,
    myDivesViewModel: MyDivesViewModel,
    aiViewModel: AiViewModel,
    innerPadding: PaddingValues,
    navController: NavHostController,
) {
    val content = DebriefingsRouteContent(interviewViewModel, myDivesViewModel, aiViewModel, innerPadding, navController)
    // Nothing is drawn when the controller has no current back stack entry.
    val entry: NavBackStackEntry = navController.currentBackStackEntry ?: return
    // `with(content)` makes content the receiver, so `invoke(entry)` resolves against
    // DebriefingsRouteContent.
    with(content) { invoke(entry) }
}
