/*
 * Maps each dive header to its id string, using one shared instance for every call.
 */
package com.welvavo

internal object HeaderIdSelector : (DiveHeader) -> String {
    override fun invoke(it: DiveHeader): String = it.id
}
