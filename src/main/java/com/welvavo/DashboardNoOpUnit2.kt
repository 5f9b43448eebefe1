/*
 * A shared no-argument callback that does nothing when invoked.
 */
package com.welvavo

internal object DashboardNoOpUnit2 : () -> Unit {
    override fun invoke() = Unit
}
