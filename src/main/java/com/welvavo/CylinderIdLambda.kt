/*
 * Extracts a cylinder's id as a reusable, stateless function object.
 */
package com.welvavo

internal object CylinderIdLambda : (Cylinder) -> String {
    override fun invoke(cylinder: Cylinder): String = cylinder.id
}
