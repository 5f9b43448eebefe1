/*
 * Does the same as DiveTripsScreenNoOpA: the id is ignored.
 */
package com.welvavo

object DiveTripsScreenNoOpB : (String) -> Unit {
    override fun invoke(ignored: String) = Unit
}
