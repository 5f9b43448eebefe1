/*
 * Wraps a nullable list of elements, so callers must handle null.
 */
package com.welvavo

internal data class OverpassResponse(
    val elements: List<OverpassElement>?
)
