/*
 * Function object that returns null for any argument it receives.
 */
package com.welvavo

private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
