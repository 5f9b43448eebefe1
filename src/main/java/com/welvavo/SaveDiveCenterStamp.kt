package com.welvavo

import kotlin.text.isNullOrBlank

internal suspend fun saveDiveCenterStamp(
    dive: DiveLog,
    path: String,
    model: MyDivesViewModel,
) {
    // Replacing an existing stamp is always allowed; a new one needs a free image slot.
    val hasExistingStamp = !dive.diveCenterStamp.isNullOrBlank() ||
        !dive.stampPhotoId.isNullOrBlank()
    if (!hasExistingStamp &&
        remainingDiveImageSlots(
            dive.photos,
            dive.diveCenterStamp,
            dive.stampPhotoId,
        ) <= 0
    ) {
        // No free slot: returns without saving, leaving repository and state unchanged.
        return
    }

    val diveToSave = dive.copy(diveCenterStamp = path)
    model.repository.updateDive(diveToSave)
    model._selectedDive.value = diveToSave

    // Reload includes deleted dives, so the show-deleted filter still has them.
    model._allDives.value =
        model.repository.loadAllDivesIncludingDeleted()
}
