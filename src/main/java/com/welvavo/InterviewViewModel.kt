/*
 * Keeps an in-memory list of post-dive interviews mirrored from PostDiveInterviewStorage and
 * exposes it as a StateFlow. Each write runs on the IO dispatcher and then reloads the whole list,
 * so observers see what storage holds.
 */
package com.welvavo

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class InterviewViewModel(application: Application) : AndroidViewModel(application) {

    private val storage = PostDiveInterviewStorage(application)

    /**
     * Starts empty, so getForDive returns null until the first load finishes.
     */
    private val _interviews = MutableStateFlow<List<PostDiveInterview>>(emptyList())
    val interviews: StateFlow<List<PostDiveInterview>> = _interviews.asStateFlow()

    init {
        load()
    }

    private fun load() {
        viewModelScope.launch(Dispatchers.IO) {
            _interviews.value = storage.getAll()
        }
    }

    fun refresh() = load()

    fun save(interview: PostDiveInterview) {
        viewModelScope.launch(Dispatchers.IO) {
            storage.save(interview)
            // Reload is called only after the write returns, so the new list includes it.
            load()
        }
    }

    fun delete(diveId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            storage.delete(diveId)
            load()
        }
    }

    fun deleteMany(diveIds: List<String>) {
        viewModelScope.launch(Dispatchers.IO) {
            // distinct() skips repeated ids so each dive is deleted once.
            diveIds.distinct().forEach { storage.delete(it) }
            load()
        }
    }

    fun getForDive(diveId: String): PostDiveInterview? =
        _interviews.value.firstOrNull { it.diveId == diveId }
}
