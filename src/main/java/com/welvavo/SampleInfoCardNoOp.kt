/*
 * Zero-argument callback whose invoke does nothing.
 */
package com.welvavo

internal object SampleInfoCardNoOp : () -> Unit {
    override fun invoke() {}
}
