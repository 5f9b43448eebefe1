package com.welvavo

/** Immersioni selezionate da marcare e non ancora eliminate. */
internal class MarkedActiveDivesFilter(private val toMark: Set<String>) : (DiveLog) -> Boolean {
    /**
     * Soft-deleted dives, those with deletedAt set, are skipped even when selected.
     */
    override fun invoke(dive: DiveLog): Boolean =
        dive.id in toMark && dive.deletedAt == null
}
