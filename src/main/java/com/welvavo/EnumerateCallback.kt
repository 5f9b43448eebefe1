package com.welvavo

/**
 * Has only a per-header method, so completion is not signalled through this interface.
 */
interface EnumerateCallback {
    /** Called with the JSON of each header found. */
    fun onHeaderFound(headerJson: String)
}
