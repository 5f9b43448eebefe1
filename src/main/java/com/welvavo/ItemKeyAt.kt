package com.welvavo

private class ItemKeyAt<T>(
    private val key: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * Maps an index to its item's key; an index outside items makes items[i] throw
     * IndexOutOfBoundsException.
     */
    override fun invoke(i: Int): Any? = key(items[i])
}
