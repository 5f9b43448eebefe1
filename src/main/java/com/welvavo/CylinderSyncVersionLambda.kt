/*
 * Reads a cylinder's sync version, which is null when none is set.
 */
package com.welvavo

internal object CylinderSyncVersionLambda : (Cylinder) -> Long? {
    override fun invoke(cylinder: Cylinder): Long? = cylinder.syncVersion
}
