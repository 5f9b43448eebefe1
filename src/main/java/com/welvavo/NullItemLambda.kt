package com.welvavo

/**
 * Content type of every trip row: none.
 */
object NullItemLambda : (Any?) -> Nothing? {
    /**
     * Every trip gets null, so all rows share one content type.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") trip: Any?): Nothing? = null
}
