/*
 * Singleton callback that does nothing when invoked, for places needing a handler.
 */
package com.welvavo

internal object NoOpAction5 : () -> Unit {
    override fun invoke() {}
}
