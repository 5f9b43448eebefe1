/*
 * Trip-id callback that ignores its argument and does nothing.
 */
package com.welvavo

object DiveTripsScreenNoOpA : (String) -> Unit {
    override fun invoke(ignored: String) = Unit
}
