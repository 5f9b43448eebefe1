package com.welvavo

// Named lambda class for DebriefingCard onSelectToggle parameter
internal class DebriefingCardToggleLambda(
    private val onSelectToggle: () -> Unit
) : (Boolean) -> Unit {
    /**
     * The checked value is ignored; every call simply toggles selection.
     */
    override fun invoke(selected: Boolean) {
        onSelectToggle()
    }
}
