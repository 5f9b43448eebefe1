/*
 * A no-argument callback, visible only in this file, that does nothing.
 */
package com.welvavo

private object DashboardNoOpUnit4 : () -> Unit {
    override fun invoke() = Unit
}
