/*
 * Returns a dive log's sync version, the same result as DiveLogSyncVersionLambda.
 */
package com.welvavo

internal object DiveLogSyncVersionCopyLambda : (DiveLog) -> Long? {
    override fun invoke(dive: DiveLog): Long? = dive.syncVersion
}
