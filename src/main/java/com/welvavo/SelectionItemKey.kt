/*
 * Maps a lazy-list index to the caller's key for that dive header, and unlike ConflictItemKey it
 * does not pass the index on.
 */
package com.welvavo

internal class SelectionItemKey(
    private val key: (DiveHeader) -> Any,
    private val items: List<DiveHeader>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
