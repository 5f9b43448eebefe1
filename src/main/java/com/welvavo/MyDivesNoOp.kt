/*
 * Callback for a no-argument Unit function type that does nothing.
 */
package com.welvavo

private object MyDivesNoOp : () -> Unit {
    override fun invoke() {}
}
