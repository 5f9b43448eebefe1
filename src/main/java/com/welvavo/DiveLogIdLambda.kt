/*
 * Extracts a dive log's id as a reusable, stateless function object.
 */
package com.welvavo

internal object DiveLogIdLambda : (DiveLog) -> String {
    override fun invoke(dive: DiveLog): String = dive.id
}
