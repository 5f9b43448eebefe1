/*
 * Renders the search field under the My Dives list in one of two modes chosen by isAiSearchMode.
 * In plain mode the field is bound to the view model's query: each keystroke goes through
 * setSearchQuery, and the shown text is read back from searchQuery. In AI mode the typed text
 * stays in local remembered state and reaches runAiSearch only when the keyboard search action
 * fires with non-blank text. aiSearchState then drives a status line below the field. Both fields
 * share one FocusRequester, so whichever is composed takes focus when the panel appears.
 */
package com.welvavo

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ── Search content (AnimatedVisibility content of MyDivesScreen) ──────

@Composable
internal fun AnimatedVisibilityScope.MyDivesSearchContent(
    searchVisible: MutableState<Boolean>,
    searchFocus: FocusRequester,
    isAiSearchMode: State<Boolean>,
    focusManager: FocusManager,
    viewModel: MyDivesViewModel,
    aiSearchState: State<AiSearchState>,
    searchQuery: State<String>,
) {
    // The effect below is keyed on this value, so it restarts only when visibility flips.
    val visible by searchVisible
    // Focus the search field whenever it becomes visible
    LaunchedEffect(visible) {
        if (visible) searchFocus.requestFocus()
    }
    // Reading the mode here recomposes the Column and swaps fields whenever the mode changes.
    val isAiMode by isAiSearchMode

    Column(modifier = Modifier.padding(top = 8.dp, bottom = 4.dp)) {
        if (isAiMode) {
            // Remembered inside the if branch, so the AI text is dropped when plain mode takes
            // over; switching back starts empty.
            val aiQuery = remember { mutableStateOf("") }
            var searchText by aiQuery
            // This delegated read subscribes the branch to AI state changes, keeping the status
            // line current.
            val aiState by aiSearchState
            // The trailing slot calls the result of AiSearchTrailingIcon at once; it shares this
            // aiQuery holder and the view model.
            OutlinedTextField(
                value = searchText,
                onValueChange = { searchText = it },
                placeholder = {
                    Text(
                        "Ask for dives with certain characteristics",
                        fontSize = 14.sp,
                    )
                },
                leadingIcon = { Icon(Icons.Default.Search, null) },
                trailingIcon = {
                    AiSearchTrailingIcon(
                        aiSearchState = aiSearchState,
                        aiQuery = aiQuery,
                        viewModel = viewModel,
                    )()
                },
                singleLine = true,
                // Dynamic focusing and keyboard management
                modifier =
                    Modifier.fillMaxWidth()
                        .focusRequester(searchFocus),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions =
                    KeyboardActions(
                        onSearch = {
                            focusManager.clearFocus()
                            if (searchText.isNotBlank()) {
                                // Focus is cleared even for blank text, but only non-blank text
                                // starts a search, so three spaces just close the keyboard.
                                viewModel.runAiSearch(searchText)
                            }
                        }
                    ),
                textStyle = MaterialTheme.typography.bodySmall,
                shape = RoundedCornerShape(12.dp),
            )
            // Loading shows progress. Done pluralises by count: 1 gives "1 dive matched" and 3
            // gives "3 dives matched". Error shows the message in the error colour. Any other
            // state shows nothing.
            when (val s = aiState) {
                is AiSearchState.Loading ->
                    Text(
                        "Searching with AI…",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.padding(start = 4.dp, top = 4.dp),
                    )
                is AiSearchState.Done ->
                    Text(
                        "${s.matchCount} dive${if (s.matchCount == 1) "" else "s"} matched",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.padding(start = 4.dp, top = 4.dp),
                    )
                is AiSearchState.Error ->
                    Text(
                        "⚠ ${s.message}",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.error,
                        modifier = Modifier.padding(start = 4.dp, top = 4.dp),
                    )
                else -> {}
            }
        } else {
            // Plain mode keeps no local text, so the field changes only after the view model
            // updates searchQuery.
            val qry by searchQuery
            // Filtering follows each edit, so here the search action only hides the keyboard.
            OutlinedTextField(
                value = qry,
                onValueChange = { viewModel.setSearchQuery(it) },
                placeholder = { Text("Search dive sites...", fontSize = 14.sp) },
                singleLine = true,
                leadingIcon = { Icon(Icons.Default.Search, null) },
                trailingIcon = {
                    if (qry.isNotBlank()) {
                        // Shown only for a non-blank query; tapping sends an empty query through
                        // the view model.
                        IconButton(onClick = { viewModel.setSearchQuery("") }) {
                            Icon(Icons.Default.Clear, "Clear search")
                        }
                    }
                },
                // Dynamic focusing and keyboard management
                modifier =
                    Modifier.fillMaxWidth()
                        .focusRequester(searchFocus),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions =
                    KeyboardActions(onSearch = { focusManager.clearFocus() }),
                textStyle = MaterialTheme.typography.bodySmall,
                shape = RoundedCornerShape(12.dp),
            )
        }
    }
}
