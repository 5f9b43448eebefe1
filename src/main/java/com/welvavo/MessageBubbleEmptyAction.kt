package com.welvavo

/** No-op click handler. */
internal object MessageBubbleEmptyAction : () -> Unit {
    /**
     * One shared instance; invoking it changes no state.
     */
    override fun invoke() {}
}
