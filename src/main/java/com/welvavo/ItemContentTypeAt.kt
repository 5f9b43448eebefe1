/*
 * Turns a per-trip content-type function into an index lookup.
 */
package com.welvavo

class ItemContentTypeAt(
    private val contentType: (DiveTrip) -> Any?,
    private val items: List<DiveTrip>,
) : (Int) -> Any? {
    /**
     * The index must be valid for items, or the lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
