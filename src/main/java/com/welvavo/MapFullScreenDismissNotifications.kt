/*
 * Callback that sets the shared showNotifications flag to false each time it is invoked.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class MapFullScreenDismissNotifications(
    private val showNotifications: MutableState<Boolean>,
) : Function0<Unit> {
    public override operator fun invoke() {
        showNotifications.value = false
    }
}
