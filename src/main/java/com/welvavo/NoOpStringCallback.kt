package com.welvavo

/** Callback that ignores the string it receives. */
internal object NoOpStringCallback : (String) -> Unit {
    /**
     * Ignores every value, for places that need a callback but no reaction.
     */
    override fun invoke(it: String) = Unit
}
