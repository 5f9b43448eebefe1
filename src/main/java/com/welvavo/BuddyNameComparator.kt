/*
 * Orders buddies by name, via compareValues on each buddy's name.
 */
package com.welvavo

class BuddyNameComparator : Comparator<Buddy> {
    override fun compare(a: Buddy, b: Buddy) = compareValues(a.name, b.name)
}
