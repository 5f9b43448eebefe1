/*
 * Single shared no-op action, usable wherever a () -> Unit callback must do nothing.
 */
package com.welvavo

internal object DeleteAccountDialogEmptyAction : () -> Unit {
    override fun invoke() {}
}
