/*
 * Returns a dive log's id, the same result as DiveLogIdLambda.
 */
package com.welvavo

internal object DiveLogIdCopyLambda : (DiveLog) -> String {
    override fun invoke(dive: DiveLog): String = dive.id
}
