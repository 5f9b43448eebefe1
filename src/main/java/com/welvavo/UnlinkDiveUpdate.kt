/*
 * Publishes the updated dive list, then reselects the dive with diveId from it; if that dive is
 * absent, the selection becomes null.
 */
package com.welvavo

internal class UnlinkDiveUpdate(
    private val model: MyDivesViewModel,
    private val updated: List<DiveLog>,
    private val diveId: String
) {
    fun invoke() {
        model._allDives.value = updated
        model._selectedDive.value = updated.find { it.id == diveId }
    }
}
