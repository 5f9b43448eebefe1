/*
 * Maps an index to the content type of its buddy.
 */
package com.welvavo

internal class BuddyContentType(
    private val contentType: (Buddy) -> Any?,
    private val items: List<Buddy>,
) : (Int) -> Any? {
    override fun invoke(p1: Int) = contentType(items[p1])
}
