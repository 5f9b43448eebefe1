/*
 * Lists four trajectory states, with UNKNOWN as its own value.
 */
package com.welvavo

enum class HydrationTrajectoryStatus {
    ON_TRACK,
    BEHIND,
    AHEAD,
    UNKNOWN
}
