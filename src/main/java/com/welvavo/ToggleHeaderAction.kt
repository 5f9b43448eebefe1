package com.welvavo

/** Per-row toggle callback; calls the shared `onToggle(id)`. */
internal class ToggleHeaderAction(
    private val onToggle: (String) -> Unit,
    private val header: DiveHeader,
) : () -> Unit {
    /**
     * header.id is read at tap time, and only that id is passed to onToggle.
     */
    override fun invoke() = onToggle(header.id)
}
