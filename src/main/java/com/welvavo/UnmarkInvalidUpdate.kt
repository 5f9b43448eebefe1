/*
 * Publishes the updated dive list, clears the selected dive and turns off showing invalid dives.
 */
package com.welvavo

internal class UnmarkInvalidUpdate(
    private val model: MyDivesViewModel,
    private val updated: List<DiveLog>
) {
    fun invoke() {
        model._allDives.value = updated
        model._selectedDive.value = null
        model._showInvalidDives.value = false
    }
}
