/*
 * Loads the stored community dive site suggestions on the IO dispatcher and publishes a
 * search-filtered view of them through a StateFlow. The full list is cached in allSites, so
 * setSearchQuery only re-filters memory and never reads storage again. After each load the cache
 * is replaced first and then filtered with whatever query the state holds at that moment.
 */
package com.welvavo

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HubViewModel(application: Application) : AndroidViewModel(application) {

    private val storage = CommunitySiteStorage(application)

    private val _uiState = MutableStateFlow(HubUiState())
    val uiState: StateFlow<HubUiState> = _uiState.asStateFlow()

    /**
     * Unfiltered cache that both load and setSearchQuery filter from; until the first load
     * finishes it is empty, so early queries yield no sites.
     */
    private var allSites: List<DiveSiteSuggestionDto> = emptyList()

    init { load() }

    fun refresh() = load()

    fun setSearchQuery(query: String) {
        _uiState.update { state ->
            state.copy(
                searchQuery = query,
                sites = filter(allSites, query)
            )
        }
    }

    private fun load() {
        viewModelScope.launch(Dispatchers.IO) {
            _uiState.update { it.copy(loading = true) }
            // Must be assigned before the update below, which filters this fresh list rather than
            // the previous one.
            allSites = storage.getAll()
            // The query is read from the same state the filtered result is applied to
            _uiState.update { st ->
                val searchQuery = st.searchQuery
                st.copy(
                    loading = false,
                    sites = filter(allSites, searchQuery)
                )
            }
        }
    }

    private fun filter(sites: List<DiveSiteSuggestionDto>, query: String): List<DiveSiteSuggestionDto> {
        // A blank query returns every site unchanged; otherwise the trimmed, lowercased query must
        // appear inside the name or the country, so "  Mal " matches any name containing "mal",
        // and a null country never matches.
        if (query.isBlank()) return sites
        val q = query.trim().lowercase(Locale.ROOT)
        return sites.filter { site ->
            site.name.lowercase(Locale.ROOT).contains(q) ||
            site.country?.lowercase(Locale.ROOT)?.contains(q) == true
        }
    }
}
