/*
 * A shared no-argument callback object whose invocation does nothing.
 */
package com.welvavo

object IsServerReachableResultCallback : () -> Unit {
    override fun invoke() {}
}
