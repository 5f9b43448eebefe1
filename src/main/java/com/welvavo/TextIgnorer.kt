/*
 * Single shared text callback that accepts any string and discards it.
 */
package com.welvavo

internal object TextIgnorer : (String) -> Unit {
    override fun invoke(text: String) {}
}
