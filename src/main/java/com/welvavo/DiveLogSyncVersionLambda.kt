/*
 * Reads a dive log's sync version, which is null when none is set.
 */
package com.welvavo

internal object DiveLogSyncVersionLambda : (DiveLog) -> Long? {
    override fun invoke(dive: DiveLog): Long? = dive.syncVersion
}
