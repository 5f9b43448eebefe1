/*
 * A string callback that ignores its argument and does nothing.
 */
package com.welvavo

private object DashboardNoOpStringConsumer : (String) -> Unit {
    override fun invoke(value: String) = Unit
}
