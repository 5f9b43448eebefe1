/*
 * Maps a lazy-list index to the caller's content type for the dive header at that index.
 */
package com.welvavo

internal class SelectionItemContentType(
    private val contentType: (DiveHeader) -> Any,
    private val items: List<DiveHeader>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
