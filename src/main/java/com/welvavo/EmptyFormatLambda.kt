/*
 * Ignores its argument, null included, and always returns an empty string.
 */
package com.welvavo

internal object EmptyFormatLambda : (Any?) -> String {
    override fun invoke(it: Any?): String = ""
}
