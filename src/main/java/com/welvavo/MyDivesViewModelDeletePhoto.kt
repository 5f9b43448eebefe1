package com.welvavo

import java.io.File

internal suspend fun MyDivesViewModel.deletePhotoFile(path: String, dive: DiveLog) {
    File(path).delete()
    val updatedMetas = dive.photoMetas.mapNotNull { m ->
        when (m.localPath) {
            // Entries with a server id are kept and flagged as deleted; local-only entries for this
            // path are dropped.
            path -> if (m.serverId.isNullOrBlank()) null else m.copy(localPath = null, isDeleted = true)
            else -> m
        }
    }
    val updatedDive = dive.copy(
        photos = dive.photos - path,
        photoMetas = updatedMetas
    )
    repository.updateDive(updatedDive)
    _selectedDive.value = updatedDive
    _allDives.value = repository.loadAllDivesIncludingDeleted()
}
