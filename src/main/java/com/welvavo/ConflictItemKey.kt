/*
 * Maps a lazy-list index to the caller's key for that conflict, passing on both the index and the
 * item.
 */
package com.welvavo

internal class ConflictItemKey(
    private val key: (Int, DiveConflict) -> Any,
    private val items: List<DiveConflict>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}
