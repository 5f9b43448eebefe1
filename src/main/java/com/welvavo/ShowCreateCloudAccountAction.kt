/*
 * Invoking it sets the create-cloud-account flag to true, whatever its current value.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ShowCreateCloudAccountAction(
    private val showCreateCloudAccount: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showCreateCloudAccount.value = true
    }
}
