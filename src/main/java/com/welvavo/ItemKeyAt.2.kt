package com.welvavo

class ItemKeyAt(
    private val key: (DiveTrip) -> Any,
    private val items: List<DiveTrip>,
) : (Int) -> Any {
    /**
     * index must lie within items, or the lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
