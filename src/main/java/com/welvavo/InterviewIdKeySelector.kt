package com.welvavo

// Named lambda class for LazyList key selector
internal object InterviewIdKeySelector : (PostDiveInterview) -> Any {
    /**
     * Rows are keyed by interview id, so item state follows the same interview when the order
     * changes.
     */
    override fun invoke(it: PostDiveInterview) = it.id
}
