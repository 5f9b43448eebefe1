/*
 * Holds the form state for adding a dive site (location query, coordinates, name, kind and
 * location label) and exposes it as one StateFlow. Two coroutines started in init watch that
 * state, debounce changes and fill the location and dive-site suggestion lists from the lookup
 * repository, with collectLatest dropping a lookup when a newer query arrives. UI handlers copy
 * the state with new values: picking a location or dive site sets latitude and longitude, and
 * typing a new location query clears them. submit validates the fields, then writes the site
 * through the synced storage on the IO dispatcher and reports the result as a one-shot Created
 * event or an error message.
 */
package com.welvavo

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddDiveSiteViewModel(application: Application) : AndroidViewModel(application) {

    private val lookupRepo = DiveSitesLookupRepository(application)
    private val syncedStorage = SyncedDiveSiteStorage(application)

    private val _uiState = MutableStateFlow(AddDiveSiteUiState())
    val uiState: StateFlow<AddDiveSiteUiState> = _uiState.asStateFlow()

    /**
     * With replay 0, later collectors never see an old Created event; the single extra buffer slot
     * with DROP_OLDEST lets tryEmit succeed even when no collector is suspended, keeping only the
     * newest event.
     */
    val events: MutableSharedFlow<AddDiveSiteEvent> = MutableSharedFlow(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * Set when the user types a label and reset when a location suggestion is picked; while it is
     * true, picking a dive site keeps the user's label instead of the site's country.
     */
    private var locationLabelEdited = false

    init {
        // Location suggestions follow the trimmed location query.
        viewModelScope.launch {
            uiState
                .map { it.locationQuery.trim() }
                .distinctUntilChanged()
                .debounce(500)
                .collectLatest { query ->
                    if (query.length < 2) {
                        _uiState.value = _uiState.value.copy(
                            locationSuggestions = emptyList(),
                            locationSuggestionsLoading = false,
                        )
                        return@collectLatest
                    }
                    _uiState.value = _uiState.value.copy(locationSuggestionsLoading = true)
                    val results = lookupRepo.locationSuggestions(query)
                    _uiState.value = _uiState.value.copy(
                        locationSuggestions = results,
                        locationSuggestionsLoading = false,
                    )
                }
        }

        // Dive site suggestions need valid coordinates and a name of at least two characters.
        viewModelScope.launch {
            uiState
                .map { Triple(it.latitude, it.longitude, it.name.trim()) }
                .distinctUntilChanged()
                .debounce(350)
                .collectLatest { (lat, lon, nameQuery) ->
                    if (lat == null || lon == null || !CoordinateValidation.isValid(lat, lon) || nameQuery.length < 2) {
                        _uiState.value = _uiState.value.copy(
                            diveSiteSuggestions = emptyList(),
                            diveSiteSuggestionsLoading = false,
                        )
                        return@collectLatest
                    }
                    _uiState.value = _uiState.value.copy(diveSiteSuggestionsLoading = true)
                    val sites = lookupRepo.diveSiteSuggestions(lat, lon, nameQuery)
                    _uiState.value = _uiState.value.copy(
                        diveSiteSuggestions = sites,
                        diveSiteSuggestionsLoading = false,
                    )
                }
        }
    }

    /**
     * Coordinates are cleared so a previously picked point is never kept with different query
     * text; submit then reports "Pick a location" until a suggestion is chosen.
     */
    fun onLocationQueryChanged(value: String) {
        _uiState.value = _uiState.value.copy(
            locationQuery = value,
            locationMenuExpanded = true,
            latitude = null,
            longitude = null,
            errorMessage = null,
            errorDetails = null,
        )
    }

    fun onLocationMenuExpandedChange(expanded: Boolean) {
        _uiState.value = _uiState.value.copy(locationMenuExpanded = expanded)
    }

    fun onLocationSuggestionSelected(suggestion: LocationSuggestion) {
        // A newly chosen location makes the label follow the suggestion's display name again.
        locationLabelEdited = false
        _uiState.value = _uiState.value.copy(
            locationQuery = suggestion.displayName,
            locationMenuExpanded = false,
            latitude = suggestion.lat,
            longitude = suggestion.lng,
            locationLabel = suggestion.displayName,
            errorMessage = null,
            errorDetails = null,
        )
    }

    fun onNameChanged(value: String) {
        val s = _uiState.value
        _uiState.value = s.copy(
            name = value,
            nameMenuExpanded = s.hasLocation && value.trim().length >= 2,
            errorMessage = null,
            errorDetails = null,
        )
    }

    fun onNameMenuExpandedChange(expanded: Boolean) {
        _uiState.value = _uiState.value.copy(nameMenuExpanded = expanded)
    }

    fun onNameFocusGained() {
        val s = _uiState.value
        if (s.hasLocation && s.name.trim().length >= 2 && s.diveSiteSuggestions.isNotEmpty()) {
            _uiState.value = s.copy(nameMenuExpanded = true)
        }
    }

    fun onDiveSiteSuggestionSelected(site: DiveSiteSuggestionDto) {
        val s = _uiState.value
        // For example, a country of "  Malta " gives the label "Malta", while a null or blank
        // country keeps the current label; a label the user typed always wins.
        val label = when {
            locationLabelEdited -> s.locationLabel
            else -> site.country?.trim()?.takeIf { it.isNotBlank() } ?: s.locationLabel
        }
        // The chosen site's coordinates replace those of the picked location.
        _uiState.value = s.copy(
            name = site.name,
            latitude = site.latitude,
            longitude = site.longitude,
            locationLabel = label,
            nameMenuExpanded = false,
        )
    }

    fun onKindChanged(kind: SyncedDiveSiteKind) {
        _uiState.value = _uiState.value.copy(kind = kind)
    }

    fun onLocationLabelChanged(value: String) {
        locationLabelEdited = true
        _uiState.value = _uiState.value.copy(locationLabel = value, errorMessage = null, errorDetails = null)
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null, errorDetails = null)
    }

    /**
     * Checks run in order (coordinates present, CoordinateValidation.error returning no message,
     * non-blank name), and the first failure sets its message and returns before anything is
     * launched.
     */
    fun submit() {
        val s = _uiState.value
        val lat = s.latitude
        val lon = s.longitude
        val name = s.name.trim()
        if (lat == null || lon == null) {
            _uiState.value = s.copy(errorMessage = "Pick a location", errorDetails = null)
            return
        }
        CoordinateValidation.error(lat, lon)?.let { msg ->
            _uiState.value = s.copy(errorMessage = "Invalid coordinates", errorDetails = msg)
            return
        }
        if (name.isBlank()) {
            _uiState.value = s.copy(errorMessage = "Dive site name is required", errorDetails = null)
            return
        }

        // The coroutine reads from the snapshot s taken at the moment of the call, so edits made
        // while the save runs are not written.
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(submitting = true, errorMessage = null, errorDetails = null)
            // A blank label is stored as an empty string, and any other label is stored trimmed.
            val labelForSite = s.locationLabel.trim().takeIf { it.isNotBlank() }.orEmpty()
            val outcome = withContext(Dispatchers.IO) {
                // runCatching turns any exception from upsert into a failed result; each call
                // generates a new random UUID, so submitting twice creates two records.
                runCatching {
                    syncedStorage.upsert(
                        s.kind,
                        UUID.randomUUID().toString(),
                        name,
                        labelForSite,
                        lat,
                        lon,
                    )
                }
            }
            // On failure, an exception without a message falls back to a fixed detail text, and
            // submitting is cleared in both branches so the form is usable again.
            outcome.fold(
                onSuccess = {
                    _uiState.value = _uiState.value.copy(submitting = false)
                    events.tryEmit(AddDiveSiteEvent.Created)
                },
                onFailure = { e ->
                    _uiState.value = _uiState.value.copy(
                        submitting = false,
                        errorMessage = "Create failed",
                        errorDetails = e.message ?: "Invalid site coordinates",
                    )
                },
            )
        }
    }
}
