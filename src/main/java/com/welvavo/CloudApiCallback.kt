/*
 * Provides a shared () -> Unit that does nothing when invoked.
 */
package com.welvavo

/** No-op callback. */
internal object CloudApiCallback : () -> Unit {
    override fun invoke() {
    }
}
