package com.welvavo

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyDivesViewModel(
    application: Application
) : AndroidViewModel(application) {
    private val repository = DiveRepository(application)
    private val tripStorage = TripStorage(application)
    private val _allDives = MutableStateFlow<List<DiveLog>>(emptyList())
    private val _trips = MutableStateFlow<List<DiveTrip>>(emptyList())
    val trips: StateFlow<List<DiveTrip>> = _trips.asStateFlow()

    // ── Trips ──
    fun loadTrips() {
        // Storage is read on the IO dispatcher; the result is published on Main.
        viewModelScope.launch(Dispatchers.IO) {
            val all = tripStorage.getAll()
            withContext(Dispatchers.Main) { _trips.value = all }
        }
    }

    fun addTrip(trip: DiveTrip) {
        viewModelScope.launch(Dispatchers.IO) {
            // Reloads the whole list after adding rather than appending the trip.
            tripStorage.add(trip)
            _trips.value = tripStorage.getAll()
        }
    }

    fun updateTrip(trip: DiveTrip) {
        // Applies the edit in memory first so observers see it at once; the reload below then
        // overwrites it with what storage holds.
        _trips.value = _trips.value.map { if (it.id == trip.id) trip else it }
        viewModelScope.launch(Dispatchers.IO) {
            tripStorage.update(trip)
            _trips.value = tripStorage.getAll()
        }
    }

    fun deleteTrip(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            tripStorage.delete(id)
            // Unassign dives from this trip
            val diveList = repository.loadAllDives()
            // Only dives returned by loadAllDives are unassigned, but the published list is read
            // with loadAllDivesIncludingDeleted.
            for (dive in diveList.filter { it.tripId == id }) {
                repository.updateDive(dive.copy(tripId = null))
            }
            val dives = repository.loadAllDivesIncludingDeleted()
            _trips.value = tripStorage.getAll()
            _allDives.value = dives
        }
    }

    fun deleteTrips(ids: Set<String>) {
        // An empty set launches nothing, so neither list is reloaded.
        if (ids.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            val tripIds = ids.toList()
            tripStorage.deleteBatch(ids)
            // Unassign dives from these trips
            val diveList = repository.loadAllDives()
            for (dive in diveList) {
                // A dive with no trip has a null tripId, which never matches a trip ID.
                if (dive.tripId in tripIds) {
                    repository.updateDive(dive.copy(tripId = null))
                }
            }
            val trips = tripStorage.getAll()
            val dives = repository.loadAllDivesIncludingDeleted()
            withContext(Dispatchers.Main) {
                _trips.value = trips
                _allDives.value = dives
            }
        }
    }

    fun assignDivesToTrip(diveIds: Set<String>, tripId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val diveList = repository.loadAllDives()
            for (dive in diveIds) {
                // Dive IDs absent from the loaded list are skipped without error.
                val d = diveList.find { it.id == dive } ?: continue
                repository.updateDive(d.copy(tripId = tripId))
            }
            val dives = repository.loadAllDivesIncludingDeleted()
            withContext(Dispatchers.Main) {
                _allDives.value = dives
            }
        }
    }

    fun removeDivesFromTrip(diveIds: Set<String>) {
        viewModelScope.launch(Dispatchers.IO) {
            val diveList = repository.loadAllDives()
            for (id in diveIds) {
                val d = diveList.find { it.id == id } ?: continue
                repository.updateDive(d.copy(tripId = null))
            }
            _allDives.value = repository.loadAllDivesIncludingDeleted()
        }
    }

}
