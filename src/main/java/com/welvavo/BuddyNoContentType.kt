/*
 * Gives every item a null, and so shared, content type.
 */
package com.welvavo

internal object BuddyNoContentType : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
