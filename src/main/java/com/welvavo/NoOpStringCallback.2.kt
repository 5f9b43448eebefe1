package com.welvavo

/**
 * Accepts any string and ignores it, for callbacks that need no action.
 */
private object NoOpStringCallback : (String) -> Unit {
    override fun invoke(it: String) = Unit
}
