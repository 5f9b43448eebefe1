/*
 * Copies each progress message into the settings model's sync progress state.
 */
package com.welvavo

class ReuploadProgressHandler(private val model: SettingsViewModel) : (String) -> Unit {
    override fun invoke(message: String) {
        model._syncProgress.value = message
    }
}
