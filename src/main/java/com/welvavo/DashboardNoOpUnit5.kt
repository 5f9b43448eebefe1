/*
 * A no-argument callback, visible only in this file, that does nothing.
 */
package com.welvavo

private object DashboardNoOpUnit5 : () -> Unit {
    override fun invoke() = Unit
}
