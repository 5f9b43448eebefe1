package com.welvavo

import kotlin.Unit
import kotlin.jvm.functions.Function1

/** Callback that ignores the string it receives. */
internal object NoOpStringCallback : Function1<String, Unit> {
    /**
     * Accepts any string and ignores it, for callbacks that need no action.
     */
    override fun invoke(it: String) {
    }
}
