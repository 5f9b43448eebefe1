package com.welvavo

/**
 * Copies the dive with buddy cut to at most 120 characters; a 130-character string keeps its
 * first 120.
 */
internal class TruncateBuddyString(private val buddyString: String) : (BriefingDive) -> BriefingDive {
    override operator fun invoke(it: BriefingDive) = it.copy(buddy = buddyString.take(120))
}
