/*
 * Delegates to the dive repository's resync marking and returns its Int result.
 */
package com.welvavo

class MarkDivesForResyncJob(private val model: SettingsViewModel) {
    fun run(): Int = model.diveRepository.markAllActiveDivesDirtyForResync()
}
