package com.welvavo

/**
 * A stateless no-op callback that is shared as a single object.
 */
internal object SettingsScreenEmptyAction : Function0<Unit> {
    override fun invoke() {}
}
