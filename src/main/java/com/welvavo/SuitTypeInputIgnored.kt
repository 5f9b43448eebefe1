/*
 * Text-change callback whose body is empty, so typed input changes nothing.
 */
package com.welvavo

internal object SuitTypeInputIgnored : (String) -> Unit {
    override fun invoke(it: String) {}
}
