/*
 * Binds one fixed type string to a removal callback as a no-argument action.
 */
package com.welvavo

internal class RemoveTypeAction(
    private val onRemoveType: (String) -> Unit,
    private val type: String
) : () -> Unit {
    override operator fun invoke() = onRemoveType(type)
}
