/*
 * Calls onAdded only for the Created event and ignores every other event.
 */
package com.welvavo

internal suspend fun handleAddDiveSiteEvent(
    event: AddDiveSiteEvent,
    onAdded: () -> Unit,
) {
    if (event == AddDiveSiteEvent.Created) {
        onAdded()
    }
}
