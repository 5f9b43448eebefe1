/*
 * A string callback that ignores its argument and does nothing.
 */
package com.welvavo

private object EmptyStringCallback : (String) -> Unit {
    override fun invoke(it: String) {
    }
}
