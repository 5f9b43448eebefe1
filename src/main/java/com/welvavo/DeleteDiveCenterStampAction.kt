package com.welvavo

import java.io.File

/**
 * Detaches the dive-center stamp from a dive. Deletes the stamp file,
 * removes the file path from the dive's photos and clears the stamp
 * references. A matching [DivePhotoMeta] with a server id is kept but
 * flagged as deleted; one without a server id is dropped.
 */
class DeleteDiveCenterStampAction(
        private val dive: DiveLog,
        private val viewModel: MyDivesViewModel,
) {
    suspend operator fun invoke() {
        val stampPath = dive.diveCenterStamp
        val stampResolved = dive.stampPhotoId
        // The result of delete is ignored, so a missing file does not stop the detach.
        if (stampPath != null) File(stampPath).delete()
        val updatedMetas = mutableListOf<DivePhotoMeta>()
        for (meta in dive.photoMetas) {
            // A meta is the stamp if either its server id or its local path matches.
            val isStamp =
                    (stampResolved != null && meta.serverId == stampResolved) ||
                            (stampPath != null && meta.localPath == stampPath)
            if (isStamp) {
                // A blank server id counts as none, so such a meta is dropped rather than flagged.
                if (!meta.serverId.isNullOrBlank()) {
                    updatedMetas.add(meta.copy(localPath = null, isDeleted = true))
                }
            } else {
                updatedMetas.add(meta)
            }
        }
        val updatedPhotos =
                if (stampPath != null) dive.photos - stampPath else dive.photos
        val updated =
                dive.copy(
                        diveCenterStamp = null,
                        stampPhotoId = null,
                        photos = updatedPhotos,
                        photoMetas = updatedMetas
                )
        viewModel.repository.updateDive(updated)
        // The selected dive takes the local copy, while the list is reloaded from the repository.
        viewModel._selectedDive.value = updated
        viewModel._allDives.value = viewModel.repository.loadAllDivesIncludingDeleted()
    }
}
