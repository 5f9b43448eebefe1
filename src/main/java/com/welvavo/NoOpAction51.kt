/*
 * Stateless singleton handler whose invocation has no effect at all.
 */
package com.welvavo

internal object NoOpAction51 : () -> Unit {
    override fun invoke() {}
}
