/*
 * Returns the key computed for the item at the given index.
 */
package com.welvavo

private class ItemKeySelector(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
