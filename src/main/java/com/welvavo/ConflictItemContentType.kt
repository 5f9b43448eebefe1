/*
 * Reports a null content type for each conflict row index, after indexing into items.
 */
package com.welvavo

internal class ConflictItemContentType(
    private val items: List<DiveConflict>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
