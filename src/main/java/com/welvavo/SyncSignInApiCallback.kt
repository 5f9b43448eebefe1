/*
 * A shared no-argument callback object that does nothing when invoked.
 */
package com.welvavo

object SyncSignInApiCallback : () -> Unit {
    override fun invoke() {}
}
