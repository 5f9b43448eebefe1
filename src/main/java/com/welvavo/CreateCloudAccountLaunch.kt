/*
 * Click callback for creating a cloud account: each invoke starts a coroutine in the given scope
 * that runs createCloudAccountConfirm with the captured states and callbacks.
 */
package com.welvavo

import kotlinx.coroutines.launch

internal class CreateCloudAccountLaunch(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val onConfirm: (String, (String?) -> Unit) -> Unit,
    private val errorMsg: androidx.compose.runtime.MutableState<String?>,
    private val isLoading: androidx.compose.runtime.MutableState<Boolean>,
    private val password: androidx.compose.runtime.MutableState<String>,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // launch returns at once, so the click never blocks; each invoke starts its own coroutine,
        // which ends if the scope is cancelled.
        scope.launch {
            createCloudAccountConfirm(onConfirm, errorMsg, isLoading, password, onDismiss)
        }
    }
}
