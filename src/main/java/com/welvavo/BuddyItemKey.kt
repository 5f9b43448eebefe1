/*
 * Maps an index to the key computed for its buddy.
 */
package com.welvavo

private class BuddyItemKey(
    private val key: (Buddy) -> Any,
    private val items: List<Buddy>,
) : (Int) -> Any {
    override fun invoke(p1: Int) = key(items[p1])
}
