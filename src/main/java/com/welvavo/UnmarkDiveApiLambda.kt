package com.welvavo

/**
 * No-op callback used when unmarking a dive as invalid.
 */
internal object UnmarkDiveApiLambda : () -> Unit {
    /**
     * Returns immediately; callers get no signal of success or failure here.
     */
    override fun invoke() = Unit
}
