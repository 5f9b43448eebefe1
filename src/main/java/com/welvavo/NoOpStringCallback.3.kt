package com.welvavo

import kotlin.Unit
import kotlin.jvm.functions.Function1

/** String callback that ignores its input. */
internal object NoOpStringCallback : Function1<String, Unit> {
    /**
     * Ignores every value, for places that need a callback but no reaction.
     */
    override fun invoke(it: String) {
    }
}
