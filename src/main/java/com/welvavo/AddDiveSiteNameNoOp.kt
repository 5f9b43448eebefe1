/*
 * Supplies a string callback that ignores every value and returns Unit.
 */
package com.welvavo

internal object AddDiveSiteNameNoOp : (String) -> Unit {
    override fun invoke(value: String) = Unit
}
